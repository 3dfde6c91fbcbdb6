/*
 * Builds one result object from the Map in params[0]. The object comes from a ResultObjectFactory,
 * which must be set through the constructor or setter before the first call. If the created object
 * is itself a Map, the entries are copied in directly. Otherwise makePropertiesMap supplies the
 * bean's property descriptors, and fillProperty is called once per map key. Both hooks are
 * protected so that subclasses such as the quiet variant can change how strictly keys are matched.
 */
package ua.com.calvanor.commons.sqldb.impl.transformers;

import java.beans.PropertyDescriptor;
import java.util.Map;

import ua.com.calvanor.commons.sqldb.PropertyHolder;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.utils.ValueResolverUtils;

public class MapToBeanTransformer<T> extends AbstractTransformer {

    /**
     * No default is provided; executeQueryRelation throws until this is assigned.
     */
    private ResultObjectFactory<T> resultObjectFactory;

    public MapToBeanTransformer() {
    }

    public MapToBeanTransformer(ResultObjectFactory<T> resultObjectFactory) {
        super();
        this.resultObjectFactory = resultObjectFactory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T executeQueryRelation(Object[] params) throws SQLDBEngineException {
        // The factory is checked before the parameters, so a missing factory is reported even for
        // a null or empty array.
        if (this.resultObjectFactory != null) {
            if ((params == null) || (params.length < 1)) {
                throw new SQLDBEngineException("Can not execute transformer! Array of parameters [" + params + "] is too small!");
            } else {
                if (params[0] == null) {
                    return null;
                } else {
                    if (params[0] instanceof Map) {
                        Map<Object, Object> obj = (Map<Object, Object>) params[0];
                        // The factory receives null, 0 and the full params array.
                        T result = this.resultObjectFactory.createResultObject(null, 0, params);
                        if (result instanceof Map) {
                            ((Map<Object, Object>) result).putAll(obj);
                        } else {
                            // Property descriptors are looked up from the runtime class of the
                            // created object, not from the type parameter T.
                            PropertyDescriptor[] props = makePropertiesMap(obj, result.getClass());
                            if (props != null) {
                                PropertyDescriptor property;
                                // For each key, the descriptors are searched by name with
                                // String.equals. Only String keys can match, and a key with no
                                // matching descriptor reaches fillProperty with a null descriptor.
                                for (Object key : obj.keySet()) {
                                    property = null;
                                    for (PropertyDescriptor pd : props) {
                                        if (pd.getName().equals(key)) {
                                            property = pd;
                                            break;
                                        }
                                    }
                                    // Keys are processed in the map's iteration order; an
                                    // exception here leaves earlier properties already set.
                                    fillProperty(result, property, obj, key);
                                }
                            }
                        }
                        return result;
                    } else {
                        throw new SQLDBEngineException("Can not execute transformer! The source object (param with index 0 ["
                                + params[0] + "]) is not a Map!");
                    }
                }
            }
        } else {
            throw new SQLDBEngineException("Can not execute transformer! Result object factory not defined!");
        }
    }

    /**
     * Sets one map value on the result. A matched descriptor goes through
     * ValueResolverUtils.callSetter. Without a descriptor, the value is stored through
     * PropertyHolder.setPropertyValue if the result implements it, and otherwise an exception is
     * thrown.
     */
    protected void fillProperty(Object result, PropertyDescriptor property, Map<?, ?> sourceMap, Object propertyName) {
        if (property != null) {
            ValueResolverUtils.callSetter(result, property, sourceMap.get(propertyName));
        } else {
            if (result instanceof PropertyHolder) {
                ((PropertyHolder) result).setPropertyValue(propertyName.toString(), sourceMap.get(propertyName));
            } else {
                throw new SQLDBEngineException("Could not find bean property for key '" + propertyName + "' in Map!");
            }
        }
    }


    /**
     * Returns the descriptors used to match keys, or null for an empty map. With null, the caller
     * sets no properties and returns the newly created object unchanged.
     */
    protected PropertyDescriptor[] makePropertiesMap(Map<?, ?> obj, Class<?> objClass) {
        if (!obj.isEmpty()) {
            PropertyDescriptor[] props = ValueResolverUtils.collectPropertyDescriptors(objClass);
            // The count check is a quick rejection before any setter runs: a map with 3 keys and a
            // bean with 2 descriptors fails here. Passing it does not guarantee that every key has
            // a matching name.
            if (props != null && props.length >= obj.keySet().size()) {
                return props;
            } else {
                throw new SQLDBEngineException("Could not resolve bean from Map! The count properties of bean is less that count of key in Map!");
            }
        } else {
            return null;
        }
    }

    /**
     * Must be called before executeQueryRelation when the no-argument constructor was used.
     */
    public void setResultObjectFactory(ResultObjectFactory<T> resultObjectFactory) {
        this.resultObjectFactory = resultObjectFactory;
    }

}
