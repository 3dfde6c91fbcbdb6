/*
 * Abstract base that only passes construction up to QueryExecutorParamsHelper, so subclasses
 * inherit all of their behaviour from it.
 */
package ua.com.calvanor.commons.web.app.services;

import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;

public abstract class AbstractDBService extends QueryExecutorParamsHelper {

    protected AbstractDBService() {
        super();
    }

}
