/*
 * Exposes a bean's own JavaBean properties and a map of free-form named values through one
 * name-based API, and implements Map on top of that API. Each lookup checks the property
 * descriptors of the runtime class first and falls back to the map only when no descriptor
 * matches. Reads call the bean getter and writes go through BeanUtils.callSetterWithConvert. The
 * descriptors are found once per instance and cached. clear, values, containsValue and entrySet
 * throw UnsupportedOperationException, so code that iterates entries must use keySet and get
 * instead.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.ListUtils;

import ua.com.calvanor.commons.sqldb.PropertyHolder;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.utils.ValueResolverUtils;
import ua.com.calvanor.commons.utils.BeanUtils;
import ua.com.calvanor.commons.utils.CompareUtils;

public abstract class AbstractPropertiesHolder implements PropertyHolder, Map<String, Object> {

    private static final long serialVersionUID = -9099745105432831715L;

    /**
     * These bean names are left out of getPropertyNames and of the check for real bean properties:
     * they come from Object.getClass, Map.isEmpty and this class's own getPropertyNames.
     */
    private static final Set<String> RESERVED_PROPERTY_NAMES = new HashSet<String>(Arrays.asList("class", "empty", "propertyNames"));

    /**
     * Computed lazily by isHasJavaProperties: null until first asked, then true if at least one
     * non-reserved descriptor exists.
     */
    private Boolean hasJavaProperties = null;
    /**
     * Holds the descriptors for getClass(); being transient, it is null after deserialization and
     * getJavaProperties rebuilds it.
     */
    private transient PropertyDescriptor[] propertyDescriptors;

    /**
     * Stores values only for names with no matching bean property; each single call is
     * synchronized, but multi-step methods in this class are not atomic.
     */
    private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * {@inheritDoc }
     */
    @Override
    public final Set<String> getPropertyNames() {
        // The keys are copied so that adding bean names never alters the backing map.
        Set<String> names = new HashSet<String>(properties.keySet());
        if (isHasJavaProperties()) {
            for (PropertyDescriptor p : getJavaProperties()) {
                if (!RESERVED_PROPERTY_NAMES.contains(p.getName())) {
                    names.add(p.getName());
                }
            }
        }
        return Collections.unmodifiableSet(names);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean hasProperty(final String propertyName) {
        boolean has = properties.containsKey(propertyName);
        if (isHasJavaProperties()) {
            // Unlike getPropertyNames, this loop does not skip reserved names, so
            // hasProperty("class") is true whenever some other bean property exists.
            for (PropertyDescriptor p : getJavaProperties()) {
                if (p.getName().equals(propertyName)) {
                    return true;
                }
            }
        }
        return has;
    }

    /**
     * {@inheritDoc }
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getPropertyValue(final String propertyName) {
        if (isHasJavaProperties()) {
            for (PropertyDescriptor p : getJavaProperties()) {
                // Descriptors without a getter are skipped, so a write-only bean property is read
                // from the map instead.
                if (p.getReadMethod() != null && p.getName().equals(propertyName)) {
                    try {
                        return (T) p.getReadMethod().invoke(this);
                    } catch (Throwable th) {
                        // Any failure of the getter, checked or unchecked, is wrapped with the
                        // property name.
                        throw new SQLDBEngineException("Cannot call getter method for " + propertyName, th);
                    }
                }
            }
        }
        return (T) properties.get(propertyName);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public <T> T setPropertyValue(final String propertyName, final T value) {
        // The old value is read first, through the getter when there is one, so it can be returned
        // after the bean setter has changed it.
        T oldValue = getPropertyValue(propertyName);
        if (isHasJavaProperties()) {
            for (PropertyDescriptor p : getJavaProperties()) {
                if (p.getName().equals(propertyName)) {
                    BeanUtils.callSetterWithConvert(this, p, value);
                    return oldValue;
                }
            }
        }
        // Names that are not bean properties go to the map, and the map's previous value is
        // returned.
        return (T) properties.put(propertyName, value);
    }

    /**
     * {@inheritDoc }
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T removeProperty(final String propertyName) {
        // Setting null clears a bean property through its setter; for a map name it stores null,
        // and the next line then removes the key so it leaves keySet.
        T oldValue = (T) setPropertyValue(propertyName, null);
        properties.remove(propertyName);
        return oldValue;
    }

    /**
     * Synchronized so that concurrent first calls compute and store hasJavaProperties
     * consistently.
     */
    private synchronized boolean isHasJavaProperties() {
        if (hasJavaProperties == null) {
            for (PropertyDescriptor p : getJavaProperties()) {
                if (!RESERVED_PROPERTY_NAMES.contains(p.getName())) {
                    hasJavaProperties = true;
                    return hasJavaProperties;
                }
            }
            hasJavaProperties = false;
        }
        return hasJavaProperties;
    }

    private synchronized PropertyDescriptor[] getJavaProperties() {
        if (propertyDescriptors == null) {
            // A null or empty result is replaced by an empty array, so the field is never null
            // afterwards, the lookup is not repeated, and the loops need no null check.
            PropertyDescriptor[] props = ValueResolverUtils.collectPropertyDescriptors(this.getClass());
            if (props != null && props.length > 0) {
                propertyDescriptors = props;
            } else {
                propertyDescriptors = new PropertyDescriptor[0];
            }
        }
        return propertyDescriptors;
    }

    /*--------------------------------- Implementation of Map interface ----------------------------*/

    /**
     * {@inheritDoc }
     */
    @Override
    public int size() {
        // Counts distinct names, so a map key that equals a bean property name is counted once.
        return getPropertyNames().size();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isEmpty() {
        // With an empty map, this is true only when getPropertyNames also has size 0, that is,
        // when there are no non-reserved bean properties.
        return properties.isEmpty() && properties.size() == this.getPropertyNames().size();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean containsKey(final Object key) {
        // A null key is passed through as null; the HashMap behind the map accepts a null key.
        return hasProperty(key != null ? key.toString() : null);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Object get(final Object key) {
        return getPropertyValue(key != null ? key.toString() : null);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Object put(final String key, final Object value) {
        return setPropertyValue(key, value);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {
        if (map instanceof AbstractPropertiesHolder) { // a holder has no entry set: take the properties it holds
            AbstractPropertiesHolder holder = (AbstractPropertiesHolder) map;
            Map<String, Object> values = new HashMap<String, Object>(holder.properties);
            for (PropertyDescriptor p : holder.getJavaProperties()) { // and its bean properties that can be set
                if (p.getReadMethod() != null && p.getWriteMethod() != null && !RESERVED_PROPERTY_NAMES.contains(p.getName())) {
                    // Where a bean property and a map entry share a name, the bean value
                    // overwrites the map value in this merged copy.
                    values.put(p.getName(), holder.getPropertyValue(p.getName()));
                }
            }
            map = values;
        }
        // A null or empty source is ignored.
        if (map != null && !map.isEmpty()) {
            for (Entry<? extends String, ? extends Object> p : map.entrySet()) {
                // Each entry goes through setPropertyValue, so bean setters apply here just as
                // they do for put.
                setPropertyValue(p.getKey(), p.getValue());
            }
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Object remove(final Object key) {
        return removeProperty(key != null ? key.toString() : null);
    }

    /**
     *
     * This operation is not supported.
     *
     * {@inheritDoc }
     */
    @Override
    public final void clear() {
        throw new UnsupportedOperationException("This operation is not supported in PropertiesHolder, because it is not a fully implementaion of Map interface.");
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final Collection<Object> values() {
        throw new UnsupportedOperationException("This operation is not supported in PropertiesHolder, because it is not a fully implementaion of Map interface.");
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final Set<String> keySet() {
        return getPropertyNames();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("This operation is not supported in PropertiesHolder, because it is not a fully implementaion of Map interface.");
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final Set<Entry<String, Object>> entrySet() {
        throw new UnsupportedOperationException("This operation is not supported in PropertiesHolder, because it is not a fully implementaion of Map interface.");
    }

    /*--------------------------------- END: Implementation of Map interface ----------------------------*/
    
    /**
     * {@inheritDoc }
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // Only the map entries feed the hash; bean property values are not included.
        hash = 83 * hash + (this.properties != null ? this.properties.hashCode() : 0);
        return hash;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PropertyHolder)) {
            return false;
        }
        final PropertyHolder that = (PropertyHolder) obj;

        Set<String> thisPropertiesNames = getPropertyNames();
        Set<String> thatPropertiesNames = that.getPropertyNames();

        // When the sizes match, each of this holder's names is read from both holders, and the
        // first unequal value makes the result false.
        if (thisPropertiesNames.size() == thatPropertiesNames.size()) {
            for (String propertyName : thisPropertiesNames) {
                Object thisPropertyValue = this.getPropertyValue(propertyName);
                Object thatPropertyValue = that.getPropertyValue(propertyName);

                if (thisPropertyValue != null) {
                    if (thisPropertyValue instanceof Collection && thatPropertyValue instanceof Collection) {
                        // Two collections are compared element by element in iteration order.
                        if (!ListUtils.isEqualList((Collection<?>) thisPropertyValue, (Collection<?>) thatPropertyValue)) {
                            return false;
                        }
                    } else if (!CompareUtils.isEqual(thisPropertyValue, thatPropertyValue)) {
                        return false;
                    }
                } else if (thatPropertyValue != null) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
