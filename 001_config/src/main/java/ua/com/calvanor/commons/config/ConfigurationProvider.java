package ua.com.calvanor.commons.config;

import java.beans.PropertyChangeListener;

/**
 * {@link ConfigurationHolder} whose values can be changed, saved or cancelled.
 * It fires the <code>changed</code> and <code>validated</code> property change events
 * and listens for <code>validated</code> events of others.
 */
public interface ConfigurationProvider extends ConfigurationHolder, PropertyChangeListener {

    void setProperty(final String key, final Object value) throws ConfigurationException;

    void save() throws ConfigurationException;

    void cancel() throws ConfigurationException;

    boolean isChanged();

    boolean isValidated();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
