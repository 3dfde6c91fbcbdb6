/*
 * Checks ScriptManager evaluation through the groovy engine. Source strings name their engine with
 * a "name:" prefix, variables come as name/value pairs or a Map, and entries in
 * ScriptGlobalContext are visible to every script. Also covers ScriptHolder and the ScriptAction
 * that runs a prefixed script on an action event.
 */
package ua.com.calvanor.commons.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.script.CompiledScript;
import javax.script.ScriptException;

import org.junit.jupiter.api.Test;

import ua.com.calvanor.commons.scripting.gui.ScriptAction;

class ScriptManagerTest {

	/**
	 * The same singleton serves every test, so anything put into the global context must be
	 * removed again.
	 */
	private final ScriptManager manager = ScriptManager.getInstance();

	@Test
	void evaluatesScriptsNamedByTheirEnginePrefix() throws Exception {
		// Spaces before the prefix are allowed, evalScript takes the engine name separately, and
		// an unknown engine name gives ScriptException.
		assertEquals(3, manager.eval("groovy: a + b", "a", 1, "b", 2));
		assertEquals("xy", manager.eval("  groovy:a + 'y'", Collections.<String, Object>singletonMap("a", "x")));
		assertEquals(8, manager.evalScript("groovy", "x * 2", "x", 4));
		assertThrows(ScriptException.class, () -> manager.eval("nosuchengine: 1", "a", 1));
	}

	@Test
	void compiledScriptsAndGlobalVariables() throws Exception {
		// A compiled script runs again with new bindings: x = 1 gives 2.
		CompiledScript compiled = manager.compile("groovy", "x + 1");
		assertEquals(2, manager.eval(compiled, "x", 1));
		// Removed in finally because the global context is one shared map; the second eval passes
		// no variables and still sees "site".
		ScriptGlobalContext.getInstance().put("site", "Site");
		try {
			assertEquals("Site!", manager.eval("groovy: site + p", "p", "!"));
			assertEquals("Site", manager.eval("groovy: site"));
		} finally {
			ScriptGlobalContext.getInstance().remove("site");
		}
	}

	@Test
	void failingScriptsGiveNullWhenErrorsAreIgnored() throws Exception {
		// eval rethrows a script failure as ScriptException, while each IgnoreErrors form returns
		// null instead; a script that succeeds still returns its value, 5.
		String failing = "throw new IllegalStateException('no')";
		assertThrows(ScriptException.class, () -> manager.eval("groovy: " + failing, "a", 1));
		assertNull(manager.evalIgnoreErrors("groovy: " + failing, "a", 1));
		assertNull(manager.evalScriptIgnoreErrors("groovy", failing, "a", 1));
		assertNull(manager.evalScriptIgnoreErrors(manager.compile("groovy", failing), "a", 1));
		assertEquals(5, manager.evalIgnoreErrors("groovy: a", "a", 5));
	}

	@Test
	void holderCompilesWithItsEngineAndActionRunsAPrefixedScript() throws Exception {
		// With an engine set, the script is plain source (2 * 3 = 6, 3 * 3 = 9); with the engine
		// null, the prefix in the text picks it (2 * 5 = 10).
		ScriptHolder holder = new ScriptHolder();
		holder.setScriptEngine("groovy");
		holder.setScript("x * 3");
		assertNotNull(holder.getCompiledScript());
		assertEquals(6, holder.eval("x", 2));
		assertEquals(9, holder.eval(Collections.<String, Object>singletonMap("x", 3)));
		holder.setScriptEngine(null);
		holder.setScript("groovy: x * 5");
		assertEquals(10, holder.eval("x", 2));

		// The system property shows that the script ran; a script that throws comes out of
		// actionPerformed as IllegalStateException.
		ScriptAction action = new ScriptAction();
		action.setScript("groovy: System.setProperty('script.action.ran', 'yes')");
		action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "run"));
		assertEquals("yes", System.getProperty("script.action.ran"));

		action.setScript("groovy: throw new RuntimeException('no')");
		assertThrows(IllegalStateException.class,
				() -> action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "run")));
	}
}
