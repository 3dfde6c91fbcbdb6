/*
 * Declares the read contract each configuration source offers: a one-time init, an order value,
 * and lookups by string key that return typed values, on top of a full Map view of its key/value
 * pairs.
 */
package ua.com.calvanor.commons.config;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * Simple interface to the key=value configuration structure
 * with primitive values
 *
 */
public interface ConfigurationHolder extends Map<String, Object>
{
    void init() throws ConfigurationException;
    public int getOrder();

    Object getProperty(final String key);

    <T> List<T> getList(final String key);

    String getString(final String key);

    Integer getInteger(final String key);

    Long getLong(final String key);

    Boolean getBoolean(final String key);

    BigDecimal getBigDecimal(final String key);

    BigInteger getBigInteger(final String key);

    Double getDouble(final String key);

    Float getFloat(final String key);
}
