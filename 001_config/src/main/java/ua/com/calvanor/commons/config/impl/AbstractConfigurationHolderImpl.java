/*
 * Exposes an XML configuration in two ways: typed getters that query the Apache Commons
 * XMLConfiguration directly, and read-only Map methods backed by a nested cache. A subclass loads
 * `config` in `init()` and then calls `createConfigCache()`, which builds the cache through
 * `fillCacheMap` and the abstract `createConfigCacheMapFor`, one map level per dotted key segment.
 * Both the getters and the map views use fields that `init()` sets, so `init()` must run first.
 */
package ua.com.calvanor.commons.config.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.XMLConfiguration;

import ua.com.calvanor.commons.config.ConfigurationException;
import ua.com.calvanor.commons.config.ConfigurationHolder;

/**
 * 
 * Abstract class for all used {@link ConfigurationHolder} implementations.
 */

public abstract class AbstractConfigurationHolderImpl implements ConfigurationHolder {

    protected String configFileName;

    private int order = 0;


    protected XMLConfiguration config;
    /**
     * Nested cache in which leaf keys map to property values and dotted prefixes map to sub-maps;
     * it stays null until `createConfigCache` runs.
     */
    protected Map<String, Object> configCache;


    public AbstractConfigurationHolderImpl(String configFileName) {
        this.configFileName = configFileName;
    }

    public abstract void init() throws ConfigurationException;

    /**
     * The root level is built with an empty prefix, so keys are taken whole rather than stripped
     * of a prefix.
     */
    protected void createConfigCache() {
        configCache = createConfigCacheMapFor("");
    }

    /**
     * Abstract creating sub Map for inner cache nodes
     * 
     * @param keyPrefix - prefix of first node
     * @return new {@link Map} instance for sub node caches. 
     */
    protected abstract Map<String, Object> createConfigCacheMapFor(String keyPrefix);


    @SuppressWarnings("unchecked")
    protected Map<String, Object> fillCacheMap(Configuration config, String keyPrefix, final Map<String, Object> cacheMap){
        Iterator<?> keys = config.getKeys(keyPrefix);

        while (keys.hasNext()) {
            String key = keys.next().toString();
            String nkey = key;
            if (!"".equals(keyPrefix)) {
                // Strips the prefix and its dot, so prefix "db" and key "db.pool.size" give
                // "pool.size".
                nkey = key.substring(key.indexOf(keyPrefix + ".") + keyPrefix.length() + 1);
            }
            int index = nkey.indexOf('.');
            // A dot after the first character marks a nested key; a key starting with a dot has
            // index 0 and is stored as a leaf.
            if (index>0) {
                String p = nkey.substring(0, index);
                Object val = cacheMap.get(p);
                if (val==null) {
                    // On first sight of segment p, the whole sub-map for prefix plus p (for
                    // example "db.pool") is built recursively in one go.
                    cacheMap.put(p, createConfigCacheMapFor(("".equals(keyPrefix)?"":(keyPrefix+".")) + p));
                    continue;
                } else if (val instanceof Map<?, ?>) {
                    Map<String, Object> m = (Map<String, Object>)val;
                    // Each later key under an existing segment rebuilds the same sub-map and
                    // merges it in, overwriting entries with freshly read values.
                    m.putAll(createConfigCacheMapFor(("".equals(keyPrefix)?"":(keyPrefix+".")) + p));
                } else {
                    // Segment p already holds a leaf value, so keys such as "db" and "db.url"
                    // cannot both be cached.
                    throw new IllegalArgumentException("Can't perform cache value for key '"+nkey+"' in '"+keyPrefix+"' scope.");
                }
            } else {
                // A remainder with no dot is a leaf, and its value is read with the full original
                // key.
                cacheMap.put(nkey, config.getProperty(key));
            }
        }
        return cacheMap;
    }

    @Override
    public Object getProperty(String key) {
        return config.getProperty(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        return (List<T>) config.getList(key);
    }

    @Override
    public String getString(String key) {
        return config.getString(key);
    }

    @Override
    public Integer getInteger(String key) {
        // Passing null as the default makes a missing key return null instead of raising an error,
        // and the other boxed getters do the same.
        return config.getInteger(key, null);
    }

    @Override
    public Long getLong(String key) {
        return config.getLong(key, null);
    }

    @Override
    public Boolean getBoolean(String key) {
        return config.getBoolean(key, null);
    }

    @Override
    public BigDecimal getBigDecimal(String key) {
        return config.getBigDecimal(key);
    }

    @Override
    public BigInteger getBigInteger(String key) {
        return config.getBigInteger(key);
    }

    @Override
    public Double getDouble(String key) {
        return config.getDouble(key, null);
    }

    @Override
    public Float getFloat(String key) {
        return config.getFloat(key, null);
    }

    @Override
    public int size() {
        // Map queries see only the top cache level, so `containsKey("db.url")` is false and nested
        // values are reached through `get("db")`.
        return configCache.size();
    }

    @Override
    public boolean isEmpty() {
        return configCache.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return configCache.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return configCache.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return configCache.get(key);
    }

    /**
     * here are noted abstract methods from Map interface that modify data content.
     * different behavior are implemented in different implementations.
     */

    @Override
    public abstract Object put(String key, Object value);

    @Override
    public abstract Object remove(Object key);

    @Override
    public abstract void putAll(Map<? extends String, ? extends Object> m);

    @Override
    public abstract void clear();

    @Override
    public Set<String> keySet() {
        // The views are unmodifiable so callers cannot get around the subclass's put and remove
        // rules.
        return Collections.unmodifiableSet(configCache.keySet());
    }

    @Override
    public Collection<Object> values() {
        return Collections.unmodifiableCollection(configCache.values());
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return Collections.unmodifiableSet(configCache.entrySet());
    }

    @Override
    public int getOrder() {
        return order;
    }



    public void setOrder(int order) {
        this.order = order;
    }


}
