/*
 * Base for transformers that fixes every one as a nameless IN-type relation. The getters are final
 * and return null and IN, and both setters throw UnsupportedOperationException, so neither value
 * can change.
 */
package ua.com.calvanor.commons.sqldb.impl.transformers;

import ua.com.calvanor.commons.sqldb.impl.AbstractQueryExecutorRelation;

public abstract class AbstractTransformer extends AbstractQueryExecutorRelation {

    protected AbstractTransformer() {
        super();
    }

    @Override
    public final String getPropertyName() {
        return null;
    }

    @Override
    @Deprecated
    public final void setPropertyName(String propertyName) {
        throw new UnsupportedOperationException("Property name can not be setted in transformer.");
    }

    @Override
    public final String getRelationType() {
        return RELATION_TYPE__IN;
    }

    @Override
    @Deprecated
    public final void setRelationType(String relationType) {
        throw new UnsupportedOperationException("Transformer can be only IN-type relation.");
    }

    /**
     * Both type checks only delegate to the parent, but being final they cannot be overridden to
     * disagree with the fixed IN type.
     */
    @Override
    public final boolean isInRelationType() {
        return super.isInRelationType();
    }

    @Override
    public final boolean isOutRelationType() {
        return super.isOutRelationType();
    }

}
