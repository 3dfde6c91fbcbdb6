package ua.com.calvanor.commons.sqldb.utils;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.PropertyHolder;
import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.utils.BeanUtils;

public final class QueryExecutorRelationUtils {

    /**
     * Marker for a property that could not be resolved.
     */
    private static enum RESULT {
        /**
         * A private enum constant serves as the "not found" marker, so it can never collide with a
         * real property value, and null stays a valid found value.
         */
        DATA_NOT_FOUND;
    }


    /**
     * Executes query relations before main query execution.
     *
     * @param relations query relations.
     * @param paramsObj parameter objects.
     * @throws SQLDBEngineException if relation execution fails.
     */
    public static void executeBeforeRelations(List<QueryExecutorRelation> relations, Object[] paramsObj) throws SQLDBEngineException {
        executeRelations(relations, paramsObj, true);
    }


    /**
     * Executes query relations after main query execution.
     *
     * @param relations query relations.
     * @param paramsObj parameter objects.
     * @throws SQLDBEngineException if relation execution fails.
     */
    public static void executeAfterRelations(List<QueryExecutorRelation> relations, Object[] paramsObj) throws SQLDBEngineException {
        executeRelations(relations, paramsObj, false);
    }


    /**
     * Executes query relations.
     *
     * @param relations       query relations
     * @param paramsObj       parameters objects
     * @param isBeforeRelations <code>true</code> - if relations will be executed before query execution
     * @throws SQLDBEngineException if relation execution fails.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void executeRelations(List<QueryExecutorRelation> relations, Object[] paramsObj, boolean isBeforeRelations) throws SQLDBEngineException {
        if (relations != null) {
            for (QueryExecutorRelation relation : relations) {
                // Before-relations always run. After-relations run only when the relation executes
                // on empty input or the first parameter, which may hold the main query result, is
                // not empty.
                if (isBeforeRelations || relation.isExecuteIfEmpty() || !BeanUtils.isEmptyObject(paramsObj[0])) {
                    if (relation.isExecutable(paramsObj)) {
                        Object out = resolveOut(relation, paramsObj);
                        Object result = null;
                        // The marker here means the relation is not an out-relation or has no
                        // property name, so it runs with the original parameters unchanged.
                        if (!RESULT.DATA_NOT_FOUND.equals(out)) {
                            // A null out value is skipped unless the relation executes on empty
                            // input. Even when skipped, resolveIn still runs below with a null
                            // result.
                            if (relation.isExecuteIfEmpty() || out != null) {
                                // For a collection, the relation runs once per element and the
                                // results are dropped, so resolveIn receives null. For example,
                                // out [a, b] with params [p] runs with [a, p], then with [b, p].
                                if (out != null && out instanceof Collection) {
                                    for (Object element : (Collection) out) {
                                        Object[] ps = ArrayUtils.addAll(new Object[]{element}, ArrayUtils.clone(paramsObj));
                                        relation.executeQueryRelation(ps);
                                    }
                                } else {
                                    // The out value is placed at index 0, so the original
                                    // parameters shift by one position in the array the relation
                                    // receives.
                                    Object[] ps = ArrayUtils.addAll(new Object[]{out}, ArrayUtils.clone(paramsObj));
                                    result = relation.executeQueryRelation(ps);
                                }
                            }
                        } else {
                            result = relation.executeQueryRelation(paramsObj);
                        }
                        // Any null result is written back too, so an in-relation can overwrite a
                        // property with null.
                        resolveIn(relation, result, paramsObj);
                    }
                }
            }
        }
    }


    /**
     * Resolves query relation execution input object.
     *
     * @param exec      query relation
     * @param paramsObj parameter objects
     * @return Returns resolved input object.
     * @throws SQLDBEngineException if can not resolve out object.
     */
    private static Object resolveOut(QueryExecutorRelation exec, Object[] paramsObj) throws SQLDBEngineException {
        if (exec.isOutRelationType() && exec.getPropertyName() != null) {
            String propertyName = exec.getPropertyName();
            if (paramsObj != null && paramsObj.length > 0) {
                if (propertyName != null) {
                    // The first parameter that yields anything but the marker wins, even if that
                    // value is null. If no parameter has the property, an exception is thrown.
                    for (int i = 0; i < paramsObj.length; i++) {
                        Object result = getPropertyValue(propertyName, paramsObj[i]);
                        if (!RESULT.DATA_NOT_FOUND.equals(result)) {
                            return result;
                        }
                    }
                }
                throw new SQLDBEngineException("Could not get out relation property '" + propertyName + "'!");
            } else {
                throw new SQLDBEngineException("Could not get out relation property '" + propertyName + "'! Input object(s) not found!");
            }
        }
        return RESULT.DATA_NOT_FOUND;
    }


    /**
     * Resolves query relation execution result.
     *
     * @param exec      query relation
     * @param result    query execution result.
     * @param paramsObj parameter objects.
     */
    private static void resolveIn(QueryExecutorRelation exec, Object result, Object[] paramsObj) {
        if (exec.isInRelationType()) {
            if (!StringUtils.isBlank(exec.getPropertyName())) {
                resolveQueryResult(exec.getPropertyName(), result, paramsObj);
            } else {
                // With a blank property name, the result replaces the first parameter. Later
                // relations in the same list then see it in the emptiness check and in property
                // lookups.
                paramsObj[0] = result;
            }
        }
    }


    /**
     * Resolves query execution result and sets its into property.
     *
     * @param propertyName property name
     * @param result       query execution result.
     * @param paramsObj    parameter objects
     */
    private static void resolveQueryResult(String propertyName, Object result, Object[] paramsObj) {
        if (paramsObj != null && paramsObj.length > 0) {
            boolean setted = false;
            if (propertyName != null) {
                // The loop stops at the first parameter that accepts the value, so the same
                // property on later parameters is left untouched.
                for (int i = 0; i < paramsObj.length && !setted; i++) {
                    setted = setPropertyValue(propertyName, paramsObj[i], result);
                }
            }
            if (!setted) {
                throw new SQLDBEngineException("Could not set query execution result! Property '" + propertyName + "' not found!");
            }
        } else {
            throw new SQLDBEngineException("Could not set query execution result into property '" + propertyName + "'! Input object(s) not found!");
        }
    }


    /**
     * Sets value into property.
     *
     * @param propertyName property name
     * @param valueHolder  object which holds the property
     * @param result       result to set
     * @return <code>true</code> if property is setted.
     * @throws SQLDBEngineException if can not set property.
     */
    private static boolean setPropertyValue(String propertyName, Object valueHolder, Object result) throws SQLDBEngineException {
        if (valueHolder != null) {
            String propName = propertyName;

            // Only the first dot splits the path, and the rest is resolved recursively. For
            // example, "order.customer.id" gives "order" now and "customer.id" next. A leading dot
            // (index 0) is treated as part of a plain name.
            int index = propertyName.indexOf('.');
            if (index > 0) {
                String nextName = propertyName.substring(index + 1, propertyName.length());
                propName = propertyName.substring(0, index);

                Object subholder = null;

                // PropertyHolders bypass bean introspection. A Map falls back to get() when bean
                // access fails.
                if (!(valueHolder instanceof PropertyHolder) && PropertyUtils.isReadable(valueHolder, propName)) {
                    try {
                        subholder = PropertyUtils.getProperty(valueHolder, propName);
                    } catch (Throwable ex) {
                        if (valueHolder instanceof Map) {
                            subholder = ((Map) valueHolder).get(propName);
                        } else {
                            throw new SQLDBEngineException("Can not get value of property '" + propName + "'!", ex);
                        }
                    }
                } else {
                    if (valueHolder instanceof PropertyHolder) {
                        subholder = ((PropertyHolder) valueHolder).getPropertyValue(propName);
                    } else if (valueHolder instanceof Map) {
                        subholder = ((Map) valueHolder).get(propName);
                    }
                }

                if (subholder != null) {
                    return setPropertyValue(nextName, subholder, result);
                } else {
                    // Returning false instead of throwing lets the caller try the next parameter.
                    return false; // the property may be held by another parameter
                }
            } else {
                // Maps and PropertyHolders are written through put/setPropertyValue even when a
                // bean setter exists. A bean without a writable property reports false.
                if ((valueHolder instanceof Map) || (valueHolder instanceof PropertyHolder) || (!PropertyUtils.isWriteable(valueHolder, propertyName))) {
                    if (valueHolder instanceof PropertyHolder) {
                        ((PropertyHolder) valueHolder).setPropertyValue(propertyName, result);
                    } else if (valueHolder instanceof Map) {
                        ((Map) valueHolder).put(propertyName, result);
                    } else {
                        return false; // the property may be held by another parameter
                    }
                } else {
                    try {
                        PropertyUtils.setProperty(valueHolder, propertyName, result);
                    } catch (Throwable e) {
                        try {
                            // If the plain set fails, for example on a type mismatch, the value is
                            // retried through a converting setter. Only a second failure raises.
                            PropertyDescriptor propertyDescriptor = PropertyUtils.getPropertyDescriptor(valueHolder, propertyName);
                            BeanUtils.callSetterWithConvert(valueHolder, propertyDescriptor, result);
                        } catch (Throwable e1) {
                            throw new SQLDBEngineException("Can not set value into property '" + propertyName + "'!", e1);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Returns property value.
     *
     * @param propertyName property name
     * @param valueHolder  object which holds property
     * @return Returns property value.
     * @throws SQLDBEngineException if can not get value from property.
     */
    private static Object getPropertyValue(String propertyName, Object valueHolder) throws SQLDBEngineException {
        if (valueHolder != null) {
            String propName = propertyName;

            int index = propertyName.indexOf('.');
            if (index > 0) {
                String nextName = propertyName.substring(index + 1, propertyName.length());
                propName = propertyName.substring(0, index);

                Object subholder = null;

                if (!(valueHolder instanceof PropertyHolder) && PropertyUtils.isReadable(valueHolder, propName)) {
                    try {
                        subholder = PropertyUtils.getProperty(valueHolder, propName);
                    } catch (Throwable ex) {
                        if (valueHolder instanceof Map) {
                            subholder = ((Map) valueHolder).get(propName);
                        } else {
                            throw new SQLDBEngineException("Can not get value of property '" + propName + "'!", ex);
                        }
                    }
                } else {
                    if (valueHolder instanceof PropertyHolder) {
                        subholder = ((PropertyHolder) valueHolder).getPropertyValue(propName);
                    } else if (valueHolder instanceof Map) {
                        subholder = ((Map) valueHolder).get(propName);
                    }
                }

                if (subholder != null) {
                    return getPropertyValue(nextName, subholder);
                } else {
                    return RESULT.DATA_NOT_FOUND; // the property may be held by another parameter
                }
            } else {
                // A failing bean read is silently ignored. Maps then fall back to get(), and other
                // holders fall through to the marker.
                if ((!(valueHolder instanceof PropertyHolder)) && PropertyUtils.isReadable(valueHolder, propertyName)) {
                    try {
                        return PropertyUtils.getProperty(valueHolder, propertyName);
                    } catch (Throwable ex) {
                        /* do nothing */
                    }
                    if (valueHolder instanceof Map) {
                        return ((Map) valueHolder).get(propertyName);
                    }
                } else {
                    if (valueHolder instanceof PropertyHolder) {
                        return ((PropertyHolder) valueHolder).getPropertyValue(propertyName);
                    } else if (valueHolder instanceof Map) {
                        return ((Map) valueHolder).get(propertyName);
                    }
                }
            }
        }
        // A null holder, or a property no access path can read, yields the marker so the next
        // parameter is tried.
        return RESULT.DATA_NOT_FOUND;
    }


    /**
     * Private constructor.
     */
    private QueryExecutorRelationUtils() {
    }

}
