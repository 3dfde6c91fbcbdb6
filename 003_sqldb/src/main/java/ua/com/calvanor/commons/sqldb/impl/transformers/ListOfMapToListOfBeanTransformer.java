/*
 * Turns a List of Maps in params[0] into a List of beans. Each element is converted by the
 * inherited single-map conversion, so it goes through the same ResultObjectFactory and property
 * matching. The beans are collected in a new ArrayList in the list's order.
 */
package ua.com.calvanor.commons.sqldb.impl.transformers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

public class ListOfMapToListOfBeanTransformer extends MapToBeanTransformer<Object> {

    public ListOfMapToListOfBeanTransformer() {
    }

    public ListOfMapToListOfBeanTransformer(ResultObjectFactory<Object> resultObjectFactory) {
        super(resultObjectFactory);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object executeQueryRelation(Object[] params) throws SQLDBEngineException {
        if ((params == null) || (params.length < 1)) {
            throw new SQLDBEngineException("Can not execute transformer! Array of parameters [" + params + "] is to small!");
        } else {
            // A null list yields null rather than an empty list; an empty list yields an empty
            // ArrayList.
            if (params[0] == null) {
                return null;
            }
            if (params[0] instanceof List) {
                List<Map<?, ?>> source = (List<Map<?, ?>>) params[0];
                List<Object> result = new ArrayList<Object>();
                for (Object obj : source) {
                    // A null element fails instanceof Map and takes the exception branch, so it
                    // does not become a null entry.
                    if (obj instanceof Map) {
                        // Each element is wrapped in a one-element array, so the factory's
                        // createResultObject sees only that map and never the outer params.
                        result.add(super.executeQueryRelation(new Object[] {obj}));
                    } else {
                        throw new SQLDBEngineException("Can not execute transformer! The source object (param with index 0 ["
                                + params[0] + "]) is not a List of Maps because some element of this list [" + obj + "] is not a Map!");
                    }
                }
                // If any element fails, an exception is thrown and none of the already converted
                // beans are returned.
                return result;
            } else {
                throw new SQLDBEngineException("Can not execute transformer! The source object (param with index 0 ["
                        + params[0] + "]) is not a List!");
            }
        }
    }

}
