/*
 * Static helpers that read, write and test property values on three kinds of objects:
 * PropertyHolder instances, Maps keyed by property name, and ordinary JavaBeans reached through
 * Spring's BeanWrapper. setPropertyValue and getPropertyValue choose the access route by runtime
 * type, testing PropertyHolder before Map, and otherwise fall back to the bean wrapper. isEmpty
 * uses QueryMetadata fields to decide whether an object carries any non-null mapped value. The
 * remaining helpers wrap JavaBeans introspection and a converting setter, turning their failures
 * into SQLDBEngineException.
 */
package ua.com.calvanor.commons.sqldb.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import ua.com.calvanor.commons.sqldb.PropertyHolder;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.QueryMetadataField;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.utils.BeanUtils;
import ua.com.calvanor.commons.utils.CollectionUtils;

public final class ValueResolverUtils {


    /**
     * Returns the property descriptors the JavaBeans Introspector finds for the class, including
     * inherited ones such as the class property; an IntrospectionException becomes an unchecked
     * SQLDBEngineException.
     */
    public static PropertyDescriptor[] collectPropertyDescriptors(Class<?> clazz) {
        try {
            return Introspector.getBeanInfo(clazz).getPropertyDescriptors();

        } catch (IntrospectionException e) {
            throw new SQLDBEngineException("Bean introspection failed: " + e.getMessage());
        }
    }


    /**
     * Delegates to BeanUtils.callSetterWithConvert and wraps any Throwable, Errors included, in a
     * SQLDBEngineException whose message names the property, so callers deal with one unchecked
     * exception type.
     */
    public static void callSetter(Object target, PropertyDescriptor prop, Object value) {
        try {
            BeanUtils.callSetterWithConvert(target, prop, value);
        } catch (Throwable th) {
            throw new SQLDBEngineException("Cannot set " + prop.getName() + ": " + th.getMessage(), th);
        }
    }


    /**
     * Sets value into property.
     *
     * @param destinationObject destination object
     * @param propertyName      property name
     * @param value             property value
     * @throws SQLException in cases when cannot set value into property.
     */
    public static void setPropertyValue(final Object destinationObject, final String propertyName, final Object value) throws SQLException {
        // An object that is both a PropertyHolder and a Map goes through setPropertyValue, not
        // put, because the PropertyHolder test runs first.
        if (destinationObject instanceof PropertyHolder || destinationObject instanceof Map) {
            if (destinationObject instanceof PropertyHolder) {
                ((PropertyHolder) destinationObject).setPropertyValue(propertyName, value);
            } else {
                ((Map) destinationObject).put(propertyName, value);
            }
        } else {
            BeanWrapper destinationBeanWrapper = new BeanWrapperImpl(destinationObject);
            // For plain beans, a property with no setter or no such property raises a checked
            // SQLException instead of a BeanWrapper exception.
            if (destinationBeanWrapper.isWritableProperty(propertyName)) {
                destinationBeanWrapper.setPropertyValue(propertyName, value);
            } else {
                throw new SQLException("Could not set value into property with name '" + propertyName + "'!");
            }
        }
    }


    /**
     * Gets property value.
     *
     * @param object       object
     * @param propertyName property name
     * @return Returns property value.
     * @throws SQLException in cases when cannot get value from property.
     */
    public static Object getPropertyValue(final Object object, final String propertyName) throws SQLException {
        // A null object yields null rather than an exception; for Maps a missing key also yields
        // null, so the two cases look the same to the caller.
        if (object != null) {
            if (object instanceof PropertyHolder || object instanceof Map) {
                if (object instanceof PropertyHolder) {
                    return ((PropertyHolder) object).getPropertyValue(propertyName);
                } else {
                    return ((Map) object).get(propertyName);
                }
            } else {
                BeanWrapper destinationBeanWrapper = new BeanWrapperImpl(object);
                if (destinationBeanWrapper.isReadableProperty(propertyName)) {
                    return destinationBeanWrapper.getPropertyValue(propertyName);
                } else {
                    throw new SQLException("Could not get value of property with name '" + propertyName + "'!");
                }
            }
        }
        return null;
    }


    /**
     * Verifies object is empty.
     *
     * @param object   object to verify.
     * @param metadata object metadata
     * @return <code>true</code> - if object is empty.
     */
    public static boolean isEmpty(final Object object, final QueryMetadata metadata) {
        // Passing null excludeColumns means no column is skipped.
        return isEmpty(object, metadata, null);
    }


    /**
     * Verifies object is empty.
     *
     * @param object         object to verify.
     * @param metadata       object metadata
     * @param excludeColumns column names to exclude from verification
     * @return <code>true</code> - if object is empty.
     */
    public static boolean isEmpty(final Object object, final QueryMetadata metadata, final List<String> excludeColumns) {
        // A null object counts as empty, as does a Map with no keys, since both fall through to
        // the final true.
        if (object != null) {
            if (object instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) object;
                if (map.keySet().size() > 0) {
                    // Without metadata a Map is non-empty as soon as any entry holds a non-null
                    // value; with metadata only keys matching a field's property name are read, so
                    // extra entries are ignored.
                    if (metadata == null) {
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            if (entry.getValue() != null) {
                                return false;
                            }
                        }
                    } else {
                        for (QueryMetadataField field : metadata.getAllFields()) {
                            // A field is checked unless it is a virtual property or its column is
                            // in excludeColumns (compared ignoring case); virtual columns are
                            // checked even when listed. Example: excludeColumns ["ID"], map {id=5,
                            // name=null}, fields id/ID and name/NAME: id is skipped, name is null,
                            // so the result is true.
                            if (!field.isVirtualProperty() && (excludeColumns == null || field.isVirtualColumn() || !CollectionUtils.containsIgnoreCase(excludeColumns, field.getColumnName())) && map.get(field.getPropertyName()) != null) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                // A non-Map object without metadata has no fields to inspect and is reported as
                // non-empty.
                if (metadata == null) {
                    return false;
                }
                BeanWrapper beanWrapper = new BeanWrapperImpl(object);
                for (QueryMetadataField field : metadata.getAllFields()) {
                    if (!field.isVirtualProperty() && (excludeColumns == null || field.isVirtualColumn() || !CollectionUtils.containsIgnoreCase(excludeColumns, field.getColumnName()))) {
                        Object value = null;
                        // The bean getter wins when readable; the PropertyHolder lookup is only a
                        // fallback, and a property readable by neither route counts as null, which
                        // keeps the object empty.
                        if (beanWrapper.isReadableProperty(field.getPropertyName())) {
                            value = beanWrapper.getPropertyValue(field.getPropertyName());
                        } else if (object instanceof PropertyHolder) {
                            value = ((PropertyHolder) object).getPropertyValue(field.getPropertyName());
                        }
                        if (value != null) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * Private constructor.
     */
    private ValueResolverUtils() {
        // Blocks instantiation, since every member is static.
        super();
    }

}
