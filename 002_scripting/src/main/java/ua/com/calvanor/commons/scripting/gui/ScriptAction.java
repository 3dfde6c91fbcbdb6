/*
 * A Swing action that runs a script whenever it fires: script text goes into a ScriptHolder that
 * the action owns, and actionPerformed asks that holder to evaluate it.
 */
package ua.com.calvanor.commons.scripting.gui;

import java.awt.event.ActionEvent;

import javax.script.CompiledScript;
import javax.script.ScriptException;
import javax.swing.AbstractAction;

import ua.com.calvanor.commons.scripting.ScriptHolder;

public class ScriptAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	private final ScriptHolder scriptHolder;
	
	public ScriptAction() {
		super();
		scriptHolder = new ScriptHolder();
	}

	public final String getScript() {
		return scriptHolder.getScript();
	}

	public final void setScript(String script) throws ScriptException {
		scriptHolder.setScript(script);
	}

	public final CompiledScript getCompiledScript() {
		return scriptHolder.getCompiledScript();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			scriptHolder.eval();
		} catch (ScriptException ex) {
			// actionPerformed cannot declare the checked ScriptException, so an evaluation failure
			// escapes as an unchecked IllegalStateException that keeps the original cause.
			throw new IllegalStateException(ex);
		}
	}
}
