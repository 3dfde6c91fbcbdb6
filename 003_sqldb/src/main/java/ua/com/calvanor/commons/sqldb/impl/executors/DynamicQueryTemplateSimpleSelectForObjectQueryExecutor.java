/*
 * Single-object counterpart of the list executor: it builds a select's SQL by evaluating a script
 * that sees the call parameters as "params". By default the query template is the script, and its
 * non-blank string result goes through QueryTemplatesManager with the query metadata and join
 * descriptors. With afterQueryTemplateParsing on, the parent expands the template first, and the
 * string the script returns is the final SQL. Unlike the list variant, no select prefix is added
 * to the script result. Calls are synchronized because the single ScriptHolder is given a new
 * script before each evaluation.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.script.ScriptException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.scripting.ScriptHolder;
import ua.com.calvanor.commons.sqldb.QueryTemplateParams;
import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.errors.QueryTemplateNotFoundException;

public class DynamicQueryTemplateSimpleSelectForObjectQueryExecutor<T> extends SimpleSelectForObjectQueryExecutor<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicQueryTemplateSimpleSelectForObjectQueryExecutor.class);

    private boolean afterQueryTemplateParsing = false;

    private ScriptHolder scriptHolder = new ScriptHolder();

    public DynamicQueryTemplateSimpleSelectForObjectQueryExecutor(DataSource ds) {
	super(ds);
	// The script engine defaults to the manager's default engine name; setScriptEngine can replace
	// it later.
	this.scriptHolder.setScriptEngine(QueryTemplatesManager.DEFAULT_SCRIPT_ENGINE_NAME);
    }

    @Override
    protected synchronized String getQueryString(Object[] params) {
	try {
	    String queryTemplateScript;
	    if (isAfterQueryTemplateParsing()) {
		queryTemplateScript = super.getQueryString(params);

		LOGGER.debug("Try to evaluate script {} for create final query string using params {}", queryTemplateScript, params);
		this.scriptHolder.setScript(queryTemplateScript);

		return (String) this.scriptHolder.eval(new Object[] { "params", params });
	    } else {
		queryTemplateScript = getQueryTemplate();
		if (queryTemplateScript == null) {
		    throw new QueryTemplateNotFoundException();
		}

		LOGGER.debug("Try to evaluate script {} for create query template using params {}", queryTemplateScript, params);
		this.scriptHolder.setScript(queryTemplateScript);

		queryTemplateScript = (String) this.scriptHolder.eval(new Object[] { "params", params });
		// Null or whitespace-only output means no template and raises the same exception as a
		// missing template.
		if (queryTemplateScript == null || queryTemplateScript.trim().isEmpty()) {
		    throw new QueryTemplateNotFoundException();
		}
	    }

	    return QueryTemplatesManager.getInstance().createQueryFromTemplate(queryTemplateScript,
		    QueryTemplateParams.create(getQueryMetadata()).joinDescriptors(getJoinDescriptors()));
	} catch (ScriptException ex) {
	    // Script evaluation failures are rethrown as SQLDBEngineException, with the
	    // ScriptException kept as the cause.
	    throw new SQLDBEngineException("Query template string evaluation from script exception.", ex);
	}
    }

    @Override
    protected boolean isSmartQueryTemplateEnabled() {
	return false;
    }

    public boolean isAfterQueryTemplateParsing() {
	return this.afterQueryTemplateParsing;
    }

    public void setAfterQueryTemplateParsing(boolean afterQueryTemplateParsing) {
	this.afterQueryTemplateParsing = afterQueryTemplateParsing;
    }

    public String getScriptEngine() {
	return this.scriptHolder.getScriptEngine();
    }

    public void setScriptEngine(String scriptEngine) {
	this.scriptHolder.setScriptEngine(scriptEngine);
    }
}
