/*
 * Base class for serializable data objects that are identified by a uuid and also carry an active
 * flag and an order on top of a properties holder. Equality and hash code depend on the uuid
 * alone, so two objects with the same uuid are equal whatever their other fields or properties.
 * cloneDataObject copies the three fields and the held properties. Subclasses extend it by calling
 * super and then copying their own fields.
 */
package ua.com.calvanor.commons.web.app.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import ua.com.calvanor.commons.sqldb.impl.AbstractPropertiesHolder;
import ua.com.calvanor.commons.utils.CompareUtils;

public abstract class AbstractDataObject<T extends AbstractDataObject<?>>
       extends AbstractPropertiesHolder
       implements DataObject<T> {

    private static final long serialVersionUID = 6924498992772524316L;

    private String uuid;

    private boolean active = true;

    private long order = 0;

    @Override
    public T cloneDataObject() {
        try {
            // The runtime class needs an accessible no-argument constructor. Any failure here or
            // in the copying below is rethrown wrapped in a RuntimeException.
            T newInstance = (T) getClass().newInstance();

            newInstance.setUuid(uuid);
            newInstance.setActive(active);
            newInstance.setOrder(order);

            if (!isEmpty()) {
                newInstance.putAll(this);
            }

            return newInstance;
        } catch (Throwable th) {
            throw new RuntimeException("Error on object instantion for clone.", th);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && obj instanceof DataObject<?>) {
            @SuppressWarnings("unchecked")
            DataObject<T> that = (DataObject<T>) obj;
            return CompareUtils.isEqual(getUuid(), that.getUuid());
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Only uuid feeds the hash, which keeps it consistent with equals. A null uuid gives 79 *
        // 5 = 395.
        hash = 79 * hash + (uuid != null ? uuid.hashCode() : 0);
        return hash;
    }

    @Override
    @XmlElement(name = "uuid")
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    @XmlTransient
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    @XmlTransient
    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

}
