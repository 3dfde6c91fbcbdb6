package ua.com.calvanor.commons.sqldb.impl;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;

/**
 * A relation whose optional Groovy-style condition decides whether a linked executor runs. It is
 * IN-type unless set otherwise.
 */
public abstract class AbstractQueryExecutorRelation extends AbstractScriptExecutionObject implements QueryExecutorRelation {

    public static final String RELATION_TYPE__IN = "IN";
    public static final String RELATION_TYPE__OUT = "OUT";

    private boolean executeIfEmpty = false;
    private String propertyName;
    /**
     * New relations are IN-type.
     */
    private String relationType = RELATION_TYPE__IN;

    protected AbstractQueryExecutorRelation() {
    }

    /**
     * Get the value of propertyName
     *
     * @return the value of propertyName
     */
    @Override
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Set the value of propertyName
     *
     * @param propertyName new value of property propertyName
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Get the value of relationType
     *
     * @return the value of relationType
     */
    public String getRelationType() {
        return relationType;
    }

    /**
     * Set the value of relationType
     *
     * @param relationType new value of property relationType
     */
    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    /**
     * Set condition as groovy script. The difference between this method and
     * setScript is: this will automatically add 'return' keyword to script if
     * it was omitted.
     *
     * @param script
     */
    public void setCondition(String script) {
        // For example, "x > 0" is stored as "return x > 0". A script that already contains a
        // return keyword is kept unchanged.
        super.setScript(addReturnKeywordIfNotExists(script));
    }

    /**
     *
     * @param script
     * @deprecated use setCondition instead
     */
    @Override
    @Deprecated
    public final void setScript(String script) {
        super.setScript(script);
    }

    @Override
    public boolean isExecuteIfEmpty() {
        return executeIfEmpty;
    }

    public void setExecuteIfEmpty(boolean executeIfEmpty) {
        this.executeIfEmpty = executeIfEmpty;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isExecutable(Object[] params) {
        if (super.getScript() != null) {
            // The result goes through toString and Boolean.valueOf, so only "true" in any case
            // counts. Any other result, such as "1", gives false.
            return Boolean.valueOf(eval("params", params).toString());
        }
        // Without a condition, the relation always applies.
        return true;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isInRelationType() {
        // The check ignores case. A null type does not equal IN.
        return RELATION_TYPE__IN.equalsIgnoreCase(getRelationType());
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isOutRelationType() {
        // Any value other than IN, including null, counts as OUT.
        return !isInRelationType();
    }
    
    @Override
    public String toString() {
        // A blank property name is shown as "transformation".
        return "Relation (" + getRelationType() + "-type, for " + ((StringUtils.isBlank(getPropertyName())) ? "transformation" : "'" + getPropertyName() + "'") + ")";
    }
}
