/*
 * Merges two maps: every entry of the Map in params[0] is put into the Map in params[1], which is
 * then returned. Keys present in both maps end up with the value from params[0].
 */
package ua.com.calvanor.commons.sqldb.impl.transformers;

import java.util.Map;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

public class AppendToMapTransformer extends AbstractTransformer {

    @SuppressWarnings("unchecked")
    @Override
    public Object executeQueryRelation(Object[] params) throws SQLDBEngineException {
        if ((params == null) || (params.length < 2)) {
            throw new SQLDBEngineException("Can not execute transformer! The parameters array [" + params + "] is too small! It must have 2 Map!");
        } else {
            // A null in either slot fails instanceof, so it takes the same exception path as a
            // non-Map value.
            if ((params[0] instanceof Map) && (params[1] instanceof Map)) {
                Map<Object, Object> result = (Map<Object, Object>) params[0];
                Map<Object, Object> source = (Map<Object, Object>) params[1];
                // The second map is changed in place; for example {a=1} merged into {a=0, b=2}
                // leaves it as {a=1, b=2}.
                source.putAll(result);
                return source;
            } else {
                throw new SQLDBEngineException("Can not execute transformer! Required parameters (with indexes 0 and 1) is not a Map!");
            }
        }
    }

}
