/*
 * Loads an XML configuration file into a cache of nested maps, lets callers change values through
 * that cache, and writes the changes back to the file. init reads the file and rebuilds the cache.
 * createConfigCacheMapFor fills a ListenMap for one key prefix while the map is unbound, then
 * binds it. A put on a bound ListenMap copies non-map values into the XML configuration under
 * their dotted path and marks the provider changed. save writes the file and reloads it, cancel
 * only reloads, and changes to the changed and validated flags go out to PropertyChangeListeners.
 */
package ua.com.calvanor.commons.config.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.XMLConfiguration;
import org.jdesktop.observablecollections.ObservableMap;
import org.jdesktop.observablecollections.ObservableMapListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.config.ConfigurationException;
import ua.com.calvanor.commons.config.ConfigurationProvider;
import ua.com.calvanor.commons.utils.CompareUtils;

public class FileConfigurationProviderImpl extends AbstractConfigurationHolderImpl
                                           implements ConfigurationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileConfigurationProviderImpl.class);


    private PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Bound puts set this to true; a finished init or save resets it to false. It is read and
     * written under the instance lock.
     */
    private boolean changed = false;

    /**
     * Starts true and changes only through setValidated, either called directly or from a
     * validated event in propertyChange.
     */
    private boolean validated = true;

    /**
     * Controls only whether the provider-level put marks the provider changed; each ListenMap has
     * its own separate binded flag.
     */
    private boolean binded = false;



    public FileConfigurationProviderImpl(String configFileName) {
        super(configFileName);
    }

    /**
     * Initialize file reading from configuration
     */
    @Override
    public void init() throws ConfigurationException {
        // A null name, a missing path or a directory all skip this block and end in the "does not
        // exists" exception below.
        if (configFileName != null) {
            File cfg = new File(configFileName);
            if (cfg.exists() && cfg.isFile()) {
                try {
                    // load config to apache commons configuration provider
                    this.config = new XMLConfiguration();
                    // With both kinds of splitting off, a value that contains list delimiters is
                    // kept as one string and not turned into a list.
                    this.config.setDelimiterParsingDisabled(true);
                    this.config.setAttributeSplittingDisabled(true);
                    this.config.load(cfg);
                    createConfigCache();

                    // Reset after the cache is built, so loading the file is not reported as a
                    // pending change.
                    setChanged(false);
                    return;
                } catch (org.apache.commons.configuration.ConfigurationException ex) {
                    throw new ConfigurationException("Error while loading configuration from file [" + cfg.getPath() + "]!", ex);
                }
            }

        }
        throw new ConfigurationException("Configuration [" + configFileName + "] does not exists!");
    }

    /**
     * Return cache map for subkey prefix
     * in core point for creating submaps with existing keys inside cache
     */
    @Override
    protected Map<String, Object> createConfigCacheMapFor(String keyPrefix) {
        // configCache must be a ListenMap or null here, otherwise the cast fails with
        // ClassCastException.
        return createConfigCacheMapFor(keyPrefix, (ListenMap<String, Object>)configCache);
    }


    /**
     * An empty prefix reuses the root map. Any other prefix is looked up as a single key of old,
     * with no walk through dots, and a new ListenMap is made if nothing is found. The map is
     * unbound while it is filled, so the fill is neither written back to config nor counted as a
     * change. Binding it afterwards makes later puts do both.
     */
    private ListenMap<String, Object> createConfigCacheMapFor(String keyPrefix, ListenMap<String, Object> old) {
        ListenMap<String, Object> submap = null;
        if (old != null) {
            if ("".equals(keyPrefix)) {
                submap = old;
            } else {
                submap = (ListenMap<String, Object>)old.get(keyPrefix);
            }
        }
        if (submap == null){
            submap = new ListenMap<String, Object>(keyPrefix);
        }
        submap.unbind();
        fillCacheMap(config, keyPrefix, submap);

        submap.bind();
        return submap;
    }


    @Override
    public void setProperty(String key, Object value) throws ConfigurationException {
        if (key != null) {
            // Walks a dotted key through the nested maps. For "db.pool.size" it gets "db" from
            // configCache, then "pool" from that map, then puts "size". A missing or non-map
            // segment throws, and a null key does nothing.
            String[] keys = key.split("\\.");
            Map<String, Object> map = configCache;
            for (int i = 0; i < keys.length - 1; i++) {
                Object obj = map.get(keys[i]);
                if (obj == null) {
                    throw new ConfigurationException("Can't find submap with subkey '" + keys[i] + "' in key='" + key
                                                     + "' for set new value [" + value + "]!");
                }
                if (!(obj instanceof Map<?, ?>)) {
                    throw new ConfigurationException("Value with subkey '" + keys[i] + "' in key='" + key + "' for set new value ["
                                                     + value + "] is not Map!");
                }
                map = (Map<String, Object>)obj;
            }
            // When the target map is a bound ListenMap, this put also writes the value into config
            // and marks the provider changed.
            map.put(keys[keys.length - 1], value);
        }
    }

    protected void saveToConfig(String key, Object value) {
        // setProperty replaces an existing key and addProperty creates a missing one, so the two
        // cases need different calls.
        if (config.containsKey(key)) {
            config.setProperty(key, value);
        } else {
            config.addProperty(key, value);
        }
    }
    /**
     * Save changes into part sections between getter operations and setter
     * (performed changes into ListenMap).
     */
    public void save() throws ConfigurationException {
        try {
            // The stream is closed before init reads the same file again. That reload replaces
            // both config and the cache, and any failure, including one from init, is logged and
            // wrapped.
            try (FileOutputStream out = new FileOutputStream(new File(configFileName))) {
                config.save(out, "UTF-8");
            }
            init(); // load new values into configuration cache
            setChanged(false);
        } catch (Exception ex) {
            LOGGER.error("Error while saving changes into config file [" + configFileName + "]!", ex);
            throw new ConfigurationException("Error while saving changes into config file [" + configFileName + "]!", ex);
        }
    }


    public void cancel() throws ConfigurationException {
        // Discards unsaved edits by reading the file again, which replaces the in-memory
        // XMLConfiguration and the cache.
        init();
    }

    public void bind() {
        binded = true;
    }

    public void unbind() {
        binded = false;
    }



    @Override
    public Object put(String key, Object value) {
        // Writes straight into the root cache. The provider counts this as a change only after
        // bind(), though a bound root ListenMap still saves the value itself.
        Object ret = configCache.put(key, value);
        if (binded) {
            setChanged(true);
        }
        return ret;
    }

    @Override
    public Object remove(Object key) {
        // remove, putAll and clear are all rejected, so the cache can only be changed by put.
        throw new UnsupportedOperationException("This peration is not supported! Only put modiffication avialable here!");
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        throw new UnsupportedOperationException("This peration is not supported! Only put modiffication avialable here!");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("This peration is not supported! Only put modiffication avialable here!");
    }

    public synchronized boolean isChanged() {
        return changed;
    }

    protected synchronized void setChanged(boolean changed) {
        boolean old = this.changed;
        this.changed = changed;
        // PropertyChangeSupport sends no event when the old and new values are equal, so setting
        // the same flag twice notifies listeners once.
        support.firePropertyChange("changed", old, changed);
    }

    @Override
    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean valid) {
        boolean old = validated;
        this.validated = valid;
        support.firePropertyChange("validated", old, validated);
    }
    /**
     * Property change support 
     */

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Acts only on validated events whose new value differs from the current flag. The value
        // is read through toString, so this relies on the event carrying a boolean.
        if ("validated".equals(evt.getPropertyName()) && !evt.getNewValue().equals(isValidated())) {
            setValidated(Boolean.valueOf(evt.getNewValue().toString()));
        }

    }

    /**
     * Modification Map what allow to listen changes!
     */
    public class ListenMap<K,V> extends HashMap<K, V> implements ObservableMap<K, V> {
        private static final long serialVersionUID = 1L;

        /**
         * Dotted path of this map inside the configuration, "" for the root. It is used to build
         * the full keys that go into config.
         */
        private String prefix = "";

        private boolean binded = false;


        private Set<ObservableMapListener> listeners = new HashSet<ObservableMapListener> ();

        public ListenMap(String prefix) {
            super();
            this.prefix = prefix;
        }



        /**
         * The views are unmodifiable, so entries can change only through put, which notifies
         * listeners and writes back.
         */
        @Override
        public Collection<V> values() {
            return Collections.unmodifiableCollection(super.values());
        }

        @Override
        public Set<K> keySet() {
            return Collections.unmodifiableSet(super.keySet());
        }

        @Override
        public Set<Entry<K, V>> entrySet() {
            return Collections.unmodifiableSet(super.entrySet());
        }


        @Override
        public V put(K key, V value) {
            // Must be computed before super.put, because after the insert containsKey is always
            // true. A new key fires mapKeyAdded. An existing key whose value changes, as judged by
            // CompareUtils.isEqual, fires mapKeyValueChanged with the old value. An unchanged
            // value fires nothing.
            boolean added = !containsKey(key);
            V retValue = super.put(key, value);
            if (added) {
                for (ObservableMapListener listener : listeners) {
                    listener.mapKeyAdded(this, key);
                }
            } else if (!CompareUtils.isEqual(retValue, value)) {
                for (ObservableMapListener listener : listeners) {
                    listener.mapKeyValueChanged(this, key, retValue);
                }
            }
            if (binded) {
                // Nested maps are not written as properties, but they still mark the provider
                // changed. For prefix "db" and key "port" the saved key is "db.port"; at the root
                // prefix "" it is just "port".
                if (!(value instanceof Map<?, ?>)) {
                    saveToConfig(prefix+("".equals(prefix)?"":".")+key, value);
                }
                setChanged(true);
            }
            return retValue;
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("This peration is not supported! Only put modiffication avialable here!");
        }

        @Override
        public V remove(Object key) {
            throw new UnsupportedOperationException("This peration is not supported! Only put modiffication avialable here!");
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> m) {
            // Each entry goes through put, so every one notifies listeners and is saved when
            // bound; a null or empty map does nothing.
            if (m!=null && !m.isEmpty()) {
                for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
                    this.put(entry.getKey(), entry.getValue());
                }
            }
        }

        public void bind() {
            binded  = true;
        }

        public void unbind() {
            binded  = false;
        }

        @Override
        public void addObservableMapListener(ObservableMapListener listener) {
            // Listeners live in a HashSet, so registering the same one twice has no effect and
            // notification order is not fixed.
            listeners.add(listener);
        }

        @Override
        public void removeObservableMapListener(ObservableMapListener listener) {
            listeners.remove(listener);
        }


    }
}
