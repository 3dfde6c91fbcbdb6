/*
 * Copies the entries of the Map in params[0] onto the object in params[1] and returns that object.
 * If params[1] is also a Map, the merge is handed to AppendToMapTransformer. Otherwise each key,
 * as a String, is set as a bean property with PropertyUtils.
 */
package ua.com.calvanor.commons.sqldb.impl.transformers;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

public class AppendToBeanTransformer extends AppendToMapTransformer {

    @SuppressWarnings("unchecked")
    @Override
    public Object executeQueryRelation(Object[] params) throws SQLDBEngineException {
        // A null array, fewer than two elements, or a null in either of the first two slots all
        // end in the same exception.
        if ((params == null) || (params.length < 2) || (params[0] == null) || (params[1] == null)) {
            throw new SQLDBEngineException("Can not execute transformer! The parameters array [" + params + "] is too small! It must have 2 Map!");
        } else {
            if (params[0] instanceof Map) {
                if (params[1] instanceof Map) {
                    return super.executeQueryRelation(params);
                } else {
                    // From here on the target is a bean: keys are converted with toString, so a
                    // key of 5 sets a property named "5".
                    Map<?, ?> result = (Map<Object, Object>) params[0];
                    Object source = params[1];
                    for (Object key : result.keySet()) {
                        try {
                            PropertyUtils.setProperty(source, key.toString(), result.get(key));
                        } catch (Exception ex) {
                            // The first property that cannot be set stops the loop; properties set
                            // before it stay changed on the bean.
                            throw new SQLDBEngineException("Can not set property '" + key + "' into bean [" + source + "]!", ex);
                        }
                    }
                    return source;
                }
            } else {
                throw new SQLDBEngineException("Can not execute transformer! Required parameters (with indexes 0 and 1) is not a Map!");
            }
        }
    }

}
