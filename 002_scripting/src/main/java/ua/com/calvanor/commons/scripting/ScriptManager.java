package ua.com.calvanor.commons.scripting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.scripting.errors.ScriptCompilationNotSupportedException;
import ua.com.calvanor.commons.utils.MapUtils;

/**
 * ScriptManager is Singleton and contains script engines cache.
 * @see ScriptEngineManager
 */
public final class ScriptManager {
	private final static Logger LOGGER = LoggerFactory.getLogger(ScriptManager.class);
	private final static String DEFAULT_SCRIPT_ENGINE_DELIMITER = ":";

	private static ScriptManager instance;
	
	/**
	 * @return {@link ScriptManager} instance (Singleton) 
	 */
	public synchronized static ScriptManager getInstance(){
		if (instance == null){
			instance = new ScriptManager();
		}
		return instance;
	}

	private ScriptEngineManager scriptEngineManager = new ScriptEngineManager();
	private LinkedHashMap<String, ScriptEngine> engines = new LinkedHashMap<String, ScriptEngine>();

	private ScriptManager(){}
	
	public ScriptEngineManager getScriptEngineManager() {
		return scriptEngineManager;
	}

	/**
	 * Compile script if script's language is compilable.
	 * @throws ScriptException if error
	 */
	public CompiledScript compile(String scriptEngineName, String script) throws ScriptException {
        // The delimiter is appended so a bare name matches the prefix lookup, e.g. "js" becomes
        // "js:".
        ScriptEngine engine = findScriptEngine(scriptEngineName.trim() + DEFAULT_SCRIPT_ENGINE_DELIMITER);
        if(engine instanceof Compilable) {
        	return ((Compilable) engine).compile(script.trim());
        } else {
        	throw new ScriptCompilationNotSupportedException(scriptEngineName);
        }
	}

	
	/**
	 * Calculate any string as script using the language named by its prefix.
	 * @param params - parameters as map
	 * @throws ScriptException if error
	 */	
	public Object eval(String script, Object... params) throws ScriptException {
		return eval(script, MapUtils.map(params));
	}

	/**
	 * Calculate any string as script using the language named by its prefix.
	 * @param params - parameters as map
	 * @throws ScriptException if error
	 */	
	public Object eval(String script, Map<String, Object> params) throws ScriptException {
		// Throws when the script has no known engine prefix; a null script fails here on trim.
		ScriptEngine engine = findScriptEngine(script);
		script = script.trim();
		
		// The engine is cached under every factory name, so any of them may be the prefix; e.g.
		// "js: 1+2" evaluates "1+2".
		for (String shortName : engine.getFactory().getNames()) {
			final String scriptID = shortName + DEFAULT_SCRIPT_ENGINE_DELIMITER;
			if(script.startsWith(scriptID)) {
				script = script.substring(scriptID.length()).trim();
				break;
			}
		}
		
		return eval(engine, script, params);
	}

	/**
	 * Execute script as script using specific language.
	 * @param scriptEngineName - name of script language
	 * @param params -  parameters as map
	 * @throws ScriptException if error
	 */
	public Object evalScript(String scriptEngineName, String script, Object... params) throws ScriptException {
		return evalScript(scriptEngineName, script, MapUtils.map(params));
	}

	/**
	 * Execute script as script using specific language.
	 * @param scriptEngineName - name of script language
	 * @param params -  parameters as map
	 * @throws ScriptException if error
	 */
	public Object evalScript(String scriptEngineName, String script, Map<String, Object> params) throws ScriptException {
		ScriptEngine engine = findScriptEngine(scriptEngineName.trim() + DEFAULT_SCRIPT_ENGINE_DELIMITER);
		return eval(engine, script.trim(), params);
	}

	/**
	 * Execute pre-compiled script.
	 * @param params -  parameters as map
	 * @throws ScriptException if error
	 */
	public Object eval(CompiledScript script, Object... params) throws ScriptException {
		return eval(script, MapUtils.map(params));
	}

	/**
	 * Execute pre-compiled script.
	 * @param params -  parameters as map
	 * @throws ScriptException if error
	 */
	public Object eval(CompiledScript script, Map<String, Object> params) throws ScriptException {
		// Bindings come from the compiled script's own engine, not from a name lookup.
		return script.eval(createBindings(script.getEngine(), params));
	}
	
	private Object eval(ScriptEngine scriptEngine, String script, Map<String, Object> params) throws ScriptException {
		return scriptEngine.eval(script, createBindings(scriptEngine, params));
	}

	private Bindings createBindings(ScriptEngine scriptEngine, Map<String, Object> params) {
		Bindings bindings = scriptEngine.createBindings();
		// Globals go in first so a parameter with the same name overrides a global value.
		bindings.putAll(ScriptGlobalContext.getInstance());
		if(params != null) {
			bindings.putAll(params);
		}
		return bindings;
	}

	/**
	 * Calculate any string as script using the language named by its prefix and return null in case 
	 * if exception thrown. 
	 * @param params - parameters as map
	 */	
	public Object evalIgnoreErrors(String script, Object... params) {
		return evalIgnoreErrors(script, MapUtils.map(params));
	}
	
	/**
	 * Calculate any string as script using the language named by its prefix and return null in case 
	 * if exception thrown. 
	 * @param params - parameters as map
	 */	
	public Object evalIgnoreErrors(String script, Map<String, Object> params) {
		try {
			return eval(script, params);
		} catch (ScriptException ex) {
			if(LOGGER.isWarnEnabled()){
				LOGGER.warn("Error on execution script [" + script + "] with parameters: " + params, ex);
			}
		}
		return null;
	}
	
	/**
	 * Execute script as script using specific language and return null in case 
	 * if exception thrown.
	 * @param scriptEngineName - name of script language
	 * @param params -  parameters as map
	 */
	public Object evalScriptIgnoreErrors(String scriptEngineName, String script, Object... params) {
		return evalScriptIgnoreErrors(scriptEngineName, script, MapUtils.map(params));
	}
		
	/**
	 * Execute script as script using specific language and return null in case 
	 * if exception thrown.
	 * @param scriptEngineName - name of script language
	 * @param params -  parameters as map
	 */
	public Object evalScriptIgnoreErrors(String scriptEngineName, String script, Map<String, Object> params) {
		// A null script returns null without an engine lookup or a warning.
		if(script == null) {
			return null;
		}
		try {
			return evalScript(scriptEngineName, script, params);
		} catch (ScriptException ex) {
			if(LOGGER.isWarnEnabled()){
				LOGGER.warn("Error on execution script [" + script + "] by " + scriptEngineName + " engine with parameters: " + params, ex);
			}
		}
		return null;
	}

	/**
	 * Execute pre-compiled script and return null in case if exception thrown.
	 * @param params -  parameters as map
	 */
	public Object evalScriptIgnoreErrors(CompiledScript script, Object... params) {
		return evalScriptIgnoreErrors(script, MapUtils.map(params));
	}
	
	/**
	 * Execute pre-compiled script and return null in case if exception thrown.
	 * @param params -  parameters as map
	 */
	public Object evalScriptIgnoreErrors(CompiledScript script, Map<String, Object> params) {
		try {
			return eval(script, params);
		} catch (ScriptException ex) {
			if(LOGGER.isWarnEnabled()){
				LOGGER.warn("Error on execution compiled script [" + script + "] by " + script.getEngine().get(ScriptEngine.NAME) + " engine with parameters: " + params, ex);
			}
		}
		return null;
	}

	/**
	 * Find the script engine whose name, followed by the delimiter, starts the script.
	 */
	private synchronized ScriptEngine findScriptEngine(String script) throws ScriptException {
		script = script.trim();
		for (Map.Entry<String, ScriptEngine> eng : engines.entrySet()) {
			// The key plus the delimiter must start the script, so "js:" never matches a script
			// starting "ejs:".
			if(script.startsWith(eng.getKey() + DEFAULT_SCRIPT_ENGINE_DELIMITER)) {
				return eng.getValue();
			}
		}
		// not found in cache
		List<ScriptEngineFactory> factories = scriptEngineManager.getEngineFactories();
		if(factories != null && !factories.isEmpty()) {
			// Factories are scanned only after a cache miss. The scan stops at the first match, so
			// later factories are added to the cache on a later miss.
			ScriptEngine engine;
			for (ScriptEngineFactory factory : factories) {
				engine = null;
				for (String name : factory.getNames()) {
					// The first factory to claim a name keeps it. A factory whose names are all
					// taken never creates an engine.
					if(!engines.containsKey(name)) {
						// One engine per factory, created only when one of its names is new, and
						// shared by all its names.
						if(engine == null) {
							engine = factory.getScriptEngine();
						}
						engines.put(name, engine);
						if(script.startsWith(name + DEFAULT_SCRIPT_ENGINE_DELIMITER)) {
							return engine;
						}
					}
				}
			}
		}
		// Reached for an unknown or missing prefix; the IgnoreErrors variants turn this into a
		// warning and null.
		throw new ScriptException("Script engine not found for: " + script);
	}
}
