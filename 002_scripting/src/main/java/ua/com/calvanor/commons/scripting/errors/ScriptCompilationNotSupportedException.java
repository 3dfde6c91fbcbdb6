/*
 * Reports, as a checked ScriptException, that the named script engine cannot compile scripts,
 * putting that name into the message.
 */
package ua.com.calvanor.commons.scripting.errors;

import javax.script.ScriptException;

public class ScriptCompilationNotSupportedException extends ScriptException {
	private static final long serialVersionUID = 1L;

	public ScriptCompilationNotSupportedException(String scriptEngineName) {
		super("Script engine " + scriptEngineName + " is not Compilable");
	}
}
