/*
 * Loads a read-only XML configuration from a classpath resource and builds its nested cache from
 * HashMap levels, and every Map mutator throws UnsupportedOperationException.
 */
package ua.com.calvanor.commons.config.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.XMLConfiguration;

import ua.com.calvanor.commons.config.ConfigurationException;

/**
 * 
 * Provides access to configuration from file into application classpath.
 * Read only access.
 */

public class ClasspathConfigurationHolderImpl extends AbstractConfigurationHolderImpl {

    public ClasspathConfigurationHolderImpl(String configFileName) {
        super(configFileName);
    }

    @Override
    public void init() throws ConfigurationException {
        // A null file name is rejected up front, and any loading or caching failure below is
        // wrapped together with the file name.
        if (configFileName != null) {
            try {
                // load config to apache commons configuration provider
                this.config = new XMLConfiguration();
                // Disabling list-delimiter and attribute splitting keeps values that contain
                // commas as single strings rather than lists.
                this.config.setDelimiterParsingDisabled(true);
                this.config.setAttributeSplittingDisabled(true);
                // `Class.getResource` resolves a name without a leading slash relative to this
                // class's package.
                this.config.load(getClass().getResource(configFileName));
                // The cache is built only after the load succeeds, because
                // `createConfigCacheMapFor` reads `this.config`.
                createConfigCache();
            } catch (Exception ex) {
                throw new ConfigurationException("Error while loading configuration from file [" + configFileName + "]!", ex);
            }
        } else {
            throw new ConfigurationException("Configuration does not exists!");
        }
    }


    @Override
    protected Map<String, Object> createConfigCacheMapFor(String keyPrefix) {
        // Each nesting level gets its own fresh HashMap.
        return fillCacheMap(config, keyPrefix, new HashMap<String, Object>());
    }

    @Override
    public Object put(String key, Object value) {
        throw new UnsupportedOperationException("This operation is not supported here: ConfigurationHolder is read only!");
    }

    @Override
    public Object remove(Object key) {
        throw new UnsupportedOperationException("This operation is not supported here: ConfigurationHolder is read only!");
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        throw new UnsupportedOperationException("This operation is not supported here: ConfigurationHolder is read only!");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("This operation is not supported here: ConfigurationHolder is read only!");
    }
}
