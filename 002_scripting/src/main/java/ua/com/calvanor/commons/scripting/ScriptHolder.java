package ua.com.calvanor.commons.scripting;

import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptException;

import ua.com.calvanor.commons.scripting.errors.ScriptCompilationNotSupportedException;

/**
 * Container for script.<br>
 * Keeps the script source and, if the engine named by {@link #scriptEngine} can compile it,
 * its compiled form.
 */
public class ScriptHolder {
	/**
	 * Compilation happens only in setScript, so the engine must be set before the script for a
	 * compiled form to exist.
	 */
	private String scriptEngine;
	private String script;
	/**
	 * Volatile because getCompiledScript reads it without the lock.
	 */
	private volatile CompiledScript compiledScript;

	/**
	 * Execute script with parameters.
	 * @param params - parameters
	 * @see ScriptManager#eval(String, Object...)
	 */
	public synchronized Object eval(Object... params) throws ScriptException {
		// Prefer the compiled form, then the named engine; with no engine, the script itself must
		// start with an engine prefix such as "js:".
		if(compiledScript != null) {
			return ScriptManager.getInstance().eval(compiledScript, params);
		} else if(scriptEngine != null) {
			return ScriptManager.getInstance().evalScript(scriptEngine, script, params);
		} else {
			return ScriptManager.getInstance().eval(script, params);
		}
	}

	/**
	 * Execute script with parameters.
	 * @param params - parameters
	 * @see ScriptManager#eval(String, Map)
	 */
	public synchronized Object eval(Map<String, Object> params) throws ScriptException {
		if(compiledScript != null) {
			return ScriptManager.getInstance().eval(compiledScript, params);
		} else if(scriptEngine != null) {
			return ScriptManager.getInstance().evalScript(scriptEngine, script, params);
		} else {
			return ScriptManager.getInstance().eval(script, params);
		}
	}
	
	public String getScriptEngine() {
		return scriptEngine;
	}

	public synchronized void setScriptEngine(String scriptEngine) {
		this.scriptEngine = scriptEngine;
	}

	public String getScript() {
		return script;
	}

	public synchronized void setScript(String script) throws ScriptException {
		this.script = script;
		// Cleared first so a failed or unsupported compile leaves null rather than the previous
		// script's compiled form.
		compiledScript = null;
		if (scriptEngine == null) {
			return; // the script names its engine by its prefix
		}
		try {
			compiledScript = ScriptManager.getInstance().compile(scriptEngine, script);
		} catch (ScriptCompilationNotSupportedException ignore) {
		}
	}

	public CompiledScript getCompiledScript() {
		return compiledScript;
	}
}
