/*
 * Merges an ordered list of configuration holders into one process-wide lookup, which the
 * constructor registers as a static singleton. Reads walk the list in order and return the first
 * non-null answer, so earlier holders shadow later ones; lists are instead gathered from every
 * holder. Writes, save and cancel go only to holders that are also ConfigurationProvider. The
 * manager listens to those providers to keep combined changed and validated flags, which it fires
 * again to its own listeners. Most Map operations throw UnsupportedOperationException, leaving get
 * and containsKey as the working map reads.
 */
package ua.com.calvanor.commons.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdesktop.observablecollections.ObservableMap;
import org.jdesktop.observablecollections.ObservableMapListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration manager class that provides unified interface to the
 * application configurations that contains in different storages.
 * There can be two types of procedures on the configurations: getting some parameter
 * and setting some parameter.
 * For getting there is typical usage of {@link ConfigurationHolder} interface via
 * {@link #getProperty(String, Object)} and their realizations via different getters.
 * For setting there is {@link #setProperty(String, Object)} procedure that
 * works by delegate call of the same procedure to the suited {@link ConfigurationHolder}
 * if is suitable.
 * To show how confugration changes this class also implements {@link org.jdesktop.observablecollections.ObservableMap}
 * interface for the configuration map and {@link java.beans.PropertyChangeListener}
 * to get events of properties changing in {@link ConfigurationProvider}s
 *
 */
public class ConfigurationManager implements ConfigurationProvider, PropertyChangeListener,
        ObservableMap<String, Object>, ObservableMapListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationManager.class);
    /**
     * Set only at the end of a constructor whose init succeeded; read by getInstance and checked
     * by checkExistingInstance.
     */
    private static ConfigurationManager instance;

    /**
     * Never creates an instance: a manager must already have been constructed, otherwise this
     * throws IllegalStateException.
     */
    public static synchronized ConfigurationManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Configuration manager not yet initialized.");
        }
        return instance;
    }

    /**
     * Sends the manager's own changed and validated events to the listeners added through
     * addPropertyChangeListener.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * List order is the lookup priority for every getter and the order in which init, save and
     * cancel visit holders.
     */
    private List<ConfigurationHolder> configurations;
    /**
     * True when at least one provider reports changes, as recomputed in propertyChange; starts
     * false.
     */
    private boolean changed = false;
    /**
     * True only while no provider reports itself as not validated; starts true.
     */
    private boolean validated = true;
    /**
     * Receivers of the observable-map callbacks passed on by mapKeyAdded and its siblings; a set,
     * so adding the same listener twice keeps one entry.
     */
    private Set<ObservableMapListener> mapListeners = new HashSet<ObservableMapListener>();

    /**
     * Creates new <code>ConfigurationManager</code> using parameter
     * as a storage of the concrete configurations realization.
     *
     * @param configurations list of <code>ConfigurationHolder</code>
     */
    public ConfigurationManager(List<ConfigurationHolder> configurations) {
        // Runs first, so a second construction fails before the existing singleton's state is
        // touched.
        checkExistingInstance();
        this.configurations = configurations;
        init();
        // Assigned last: if init throws, no instance is recorded, getInstance keeps failing and a
        // new construction can be tried.
        instance = this;
    }

    /**
     * Protected, so a subclass may override this one-instance check.
     */
    protected void checkExistingInstance() {
        if (instance != null) {
            throw new IllegalStateException("Configuration manager instance already exists.");
        }
    }

    /**
     * Initialization of the configurations - get them from storage,
     * prepare to work and start listening for the {@link ConfigurationProvider}s'
     * events for changes are registered here.
     */
    public synchronized void init() {
        LOGGER.info("Initializing Configuration Manager started.");
        try {
            // A null or empty list is an error, reported like any failure of a holder's init: as a
            // RuntimeException wrapping the cause.
            if (configurations == null || configurations.isEmpty()) {
                throw new ConfigurationException("No configurations registered!");
            }
            // Holders are initialised in list order; the first one that throws stops the loop, so
            // later holders stay uninitialised and no listener is registered.
            for (ConfigurationHolder config : configurations) {
                config.init();
            }
        } catch (Exception ex) {
            LOGGER.error("Error while loading application configuration!", ex);
            throw new RuntimeException(ex);
        }

        if (configurations != null) {
            for (ConfigurationHolder config : configurations) {
                // Listening starts only after every holder is initialised, so events fired during
                // init are not received; only providers are asked for change and validation
                // events.
                if (config instanceof ConfigurationProvider) {
                    ((ConfigurationProvider) config).addPropertyChangeListener(this);
                }
            }
        }

        LOGGER.info("Configuration Manager successfully initialized.");
    }

    //////////////////////////// Getters /////////////////////////////////
    public Object getProperty(String key) {
        // A null key or null list gives null. The first non-null value in list order wins: with
        // holders A then B, where only B maps "x" to 5, the result is 5; if both map it, A's value
        // is returned.
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                Object value = config.getProperty(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * The default is used only when no holder answers with a non-null value.
     */
    public Object getProperty(final String key, Object defaultValue) {
        Object value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Concatenates every holder's list without removing duplicates.
     */
    public <T> List<T> getList(final String key) {
            return getList(key, false);
    }

    /**
     * Unlike the scalar getters, this visits every holder instead of stopping at the first. With A
     * giving [1, 2] and B giving [2, 3], merge false returns [1, 2, 2, 3] and merge true returns
     * [1, 2, 3], keeping the first occurrence as judged by equals. A null key or null list gives
     * an empty list, not null.
     */
    public <T> List<T> getList(final String key, boolean merge) {
        List<T> result = new ArrayList<T>();

        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                List<T> value = config.getList(key);

                if (merge) {
                    for (T element : value) {
                        if (!result.contains(element)) {
                            result.add(element);
                        }
                    }
                } else {
                    result.addAll(value);
                }
            }
        }
        return result;
    }

    /**
     * Same first-non-null rule as getProperty, but each holder does its own String conversion; a
     * holder answering null lets the search move on to the next one.
     */
    public String getString(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                String value = config.getString(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public String getString(final String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Like getString, the typed getters below ask each holder in turn and return the first
     * non-null answer. The one-argument form returns null when no holder answers; the two-argument
     * form substitutes its default only in that case.
     */
    public Integer getInteger(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                Integer value = config.getInteger(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public Integer getInteger(final String key, Integer defaultValue) {
        Integer value = getInteger(key);
        return value == null ? defaultValue : value;
    }

    public Long getLong(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                Long value = config.getLong(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public Long getLong(final String key, Long defaultValue) {
        Long value = getLong(key);
        return value == null ? defaultValue : value;
    }

    public Boolean getBoolean(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                Boolean value = config.getBoolean(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public Boolean getBoolean(final String key, Boolean defaultValue) {
        Boolean value = getBoolean(key);
        return value == null ? defaultValue : value;
    }

    public BigDecimal getBigDecimal(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                BigDecimal value = config.getBigDecimal(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public BigDecimal getBigDecimal(final String key, BigDecimal defaultValue) {
        BigDecimal value = getBigDecimal(key);
        return value == null ? defaultValue : value;
    }

    public BigInteger getBigInteger(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                BigInteger value = config.getBigInteger(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public BigInteger getBigInteger(final String key, BigInteger defaultValue) {
        BigInteger value = getBigInteger(key);
        return value == null ? defaultValue : value;
    }

    public Double getDouble(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                Double value = config.getDouble(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public Double getDouble(final String key, Double defaultValue) {
        Double value = getDouble(key);
        return value == null ? defaultValue : value;
    }

    public Float getFloat(final String key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                Float value = config.getFloat(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public Float getFloat(final String key, Float defaultValue) {
        Float value = getFloat(key);
        return value == null ? defaultValue : value;
    }

    ////////////////////////////////// Configuration Provider procedures ////////////////////
    public void setProperty(final String key, final Object value) throws ConfigurationException {
        // Set when at least one provider already held the key and received the write.
        boolean setted = false;
        int providersCount = 0;
        ConfigurationProvider firstConfigurationProvider = null;
        //Check existing of the same property
        for (ConfigurationHolder config : configurations) {
            Object v = config.getProperty(key);
            if (config instanceof ConfigurationProvider) {
                providersCount++;
                if (firstConfigurationProvider == null) {
                    firstConfigurationProvider = (ConfigurationProvider) config;
                }
                if (v != null) {
                    ((ConfigurationProvider) config).setProperty(key, value);
                    setted = true;
                }
            }
        }

        // A new key is written only when the target is unambiguous. With exactly one provider it
        // goes there; with zero or several providers a ConfigurationException is thrown. For
        // example, an unknown key with two providers fails, while the same key with one provider
        // succeeds.
        if (!setted) {
            if (providersCount != 1) {
                throw new ConfigurationException("Suitable Configuration Provider for config with key='" +
                        key + "' not found!");
            } else {
                firstConfigurationProvider.setProperty(key, value);
            }
        }
    }

    /**
     * Asks each provider in list order to save; an exception from one propagates and the remaining
     * providers are skipped.
     */
    public void save() throws ConfigurationException {
        if (configurations == null || configurations.isEmpty()) {
            throw new ConfigurationException("No configurations registered!");
        }

        for (ConfigurationHolder cfg : configurations) {
            if (cfg instanceof ConfigurationProvider) {
                ((ConfigurationProvider) cfg).save();
            }
        }
    }

    /**
     * Same order and failure behaviour as save, but each provider is asked to cancel.
     */
    public void cancel() throws ConfigurationException {
        if (configurations == null || configurations.isEmpty()) {
            throw new ConfigurationException("No configurations registered!");
        }

        for (ConfigurationHolder cfg : configurations) {
            if (cfg instanceof ConfigurationProvider) {
                ((ConfigurationProvider) cfg).cancel();
            }
        }
    }

    ////////////////////////////////// Map implementation ////////////////////////////////////////
    public Object get(Object key) {
        // Map read with the same first-non-null rule; a non-String key is converted with toString
        // before each holder is asked.
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                Object value = config.get(key.toString());
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Unlike get, this asks each holder whether it contains the key rather than whether it has a
     * non-null value, so the two answers can differ.
     */
    public boolean containsKey(Object key) {
        if (key != null && configurations != null) {
            for (ConfigurationHolder config : configurations) {
                if (config.containsKey(key.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This and the other Map operations below throw UnsupportedOperationException; code using the
     * manager as a Map is limited to get and containsKey.
     */
    @Deprecated
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public int size() {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public boolean isEmpty() {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public Object put(String key, Object value) {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public Object remove(Object key) {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public void putAll(Map<? extends String, ? extends Object> m) {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public void clear() {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public Set<String> keySet() {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public Collection<Object> values() {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Deprecated
    public Set<Map.Entry<String, Object>> entrySet() {
        throw new UnsupportedOperationException("This operation is not supported here!");
    }

    ///////////////////////////// Property Change Support /////////////////////////////
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    ////////////////////// Property changes ///////////////////
    public synchronized boolean isChanged() {
        return changed;
    }

    /**
     * Private: the flag changes only through propertyChange, and each change is announced to the
     * manager's own listeners.
     */
    private synchronized void setChanged(boolean changed) {
        final boolean old = this.changed;
        this.changed = changed;
        support.firePropertyChange("changed", old, changed);
    }

    public synchronized boolean isValidated() {
        return validated;
    }

    private synchronized void setValidated(boolean valid) {
        final boolean old = validated;
        this.validated = valid;
        support.firePropertyChange("validated", old, valid);
    }

    /**
     * Combines provider flags: changed is true if any provider is changed, and validated is true
     * only if every provider is validated. Events whose new value equals their old value are
     * ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if ("changed".equals(evt.getPropertyName()) && !evt.getNewValue().equals(evt.getOldValue())) {
            boolean ch = changed;
            // A provider turning changed on is enough to set the combined flag. Turning it off
            // needs a rescan, because another provider may still be changed. For example, if
            // providers P and Q are both changed and P then fires false, the scan finds Q still
            // changed, so the flag stays true.
            if (evt.getNewValue().equals(Boolean.TRUE)) {
                ch = true;
            } else if (evt.getNewValue().equals(Boolean.FALSE)) {
                ch = false;
                if (configurations != null) {
                    for (ConfigurationHolder c : configurations) {
                        if (c instanceof ConfigurationProvider && (((ConfigurationProvider) c).isChanged())) {
                            ch = true;
                            break;
                        }
                    }
                }
            }
            // Fires only on a real transition, so listeners are not told about repeated identical
            // states.
            if (ch != changed) {
                setChanged(ch);
            }
        }
        if ("validated".equals(evt.getPropertyName()) && !evt.getNewValue().equals(evt.getOldValue())) {
            boolean val = validated;
            // Mirror of the rule above: one provider that is not validated clears the flag at
            // once. A provider becoming validated triggers a scan, and the flag stays false if any
            // other provider is still not validated.
            if (evt.getNewValue().equals(Boolean.FALSE)) {
                val = false;
            } else if (evt.getNewValue().equals(Boolean.TRUE)) {
                val = true;
                if (configurations != null) {
                    for (ConfigurationHolder c : configurations) {
                        if (c instanceof ConfigurationProvider && (!((ConfigurationProvider) c).isValidated())) {
                            val = false;
                            break;
                        }
                    }
                }
            }
            if (val != validated) {
                setValidated(val);
            }
        }
    }

    ////////////////////// Observable Map for the configuration storage /////////////////////
    public void addObservableMapListener(ObservableMapListener listener) {
        mapListeners.add(listener);
    }

    public void removeObservableMapListener(ObservableMapListener listener) {
        mapListeners.remove(listener);
    }

    /**
     * The three map callbacks pass each event unchanged, with its original map and key, to every
     * registered map listener; HashSet iteration means the call order is not fixed.
     */
    public void mapKeyValueChanged(ObservableMap map, Object key, Object oldValue) {
        for (ObservableMapListener listener : mapListeners) {
            listener.mapKeyValueChanged(map, key, oldValue);
        }
    }

    public void mapKeyAdded(ObservableMap map, Object key) {
        for (ObservableMapListener listener : mapListeners) {
            listener.mapKeyAdded(map, key);
        }
    }

    public void mapKeyRemoved(ObservableMap map, Object key, Object value) {
        for (ObservableMapListener listener : mapListeners) {
            listener.mapKeyRemoved(map, key, value);
        }
    }

    /**
     * The manager has no position of its own among holders, so asking for one throws.
     */
    public int getOrder() {
        throw new UnsupportedOperationException("Configuration manager can not be used as real configuration holder.");
    }
}
