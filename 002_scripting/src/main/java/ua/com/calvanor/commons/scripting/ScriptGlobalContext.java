package ua.com.calvanor.commons.scripting;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Global variables that {@link ScriptManager} puts into the bindings of every script.
 */
public final class ScriptGlobalContext extends ConcurrentHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	private static final ScriptGlobalContext INSTANCE = new ScriptGlobalContext();

	public static ScriptGlobalContext getInstance() {
		return INSTANCE;
	}

	private ScriptGlobalContext() { }
}
