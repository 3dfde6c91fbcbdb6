/*
 * Adapts ScriptHolder to the SQL engine. Each instance starts with the default engine name from
 * QueryTemplatesManager. Checked ScriptException from compiling or evaluating a script is rethrown
 * as the unchecked SQLDBEngineException. A static helper adds a leading return to expressions that
 * lack one.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.Map;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.scripting.ScriptHolder;
import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

public abstract class AbstractScriptExecutionObject extends ScriptHolder {

    /**
     * Matches text that starts with "return" followed by whitespace, or that has "return" between
     * whitespace anywhere; DOTALL lets the dot match across line breaks.
     */
    protected final static Pattern PATTERN__RETURN_KEYWORD = Pattern.compile("(^return[\\s].*)|(.*[\\s]return[\\s].*)", Pattern.DOTALL);

    protected static String addReturnKeywordIfNotExists(String script) {
        // For example, "a > 1" becomes "return a > 1", while "x = 1\nreturn x" is left as it is;
        // null or blank scripts are returned unchanged.
        if (StringUtils.isNotBlank(script) && !PATTERN__RETURN_KEYWORD.matcher(script.trim()).matches()) {
            script = "return " + script;
        }
        return script;
    }

    protected AbstractScriptExecutionObject() {
        setScriptEngine(QueryTemplatesManager.DEFAULT_SCRIPT_ENGINE_NAME);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Object eval(Object... params) {
        try {
            return super.eval(params);
        } catch (ScriptException ex) {
            throw new SQLDBEngineException("Exception on script execution", ex);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Object eval(Map<String, Object> params) {
        try {
            return super.eval(params);
        } catch (ScriptException ex) {
            throw new SQLDBEngineException("Exception on script execution", ex);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void setScript(String script) {
        try {
            super.setScript(script);
        } catch (ScriptException ex) {
            // The script text and the engine name are put in the message to help find which script
            // failed to compile.
            throw new SQLDBEngineException("Can not compile script [" + script + "] for engine " + getScriptEngine(), ex);
        }
    }
}
