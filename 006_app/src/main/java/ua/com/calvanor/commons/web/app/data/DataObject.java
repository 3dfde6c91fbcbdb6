/*
 * Contract for serializable objects with a uuid, an active flag, an order and cloning.
 */
package ua.com.calvanor.commons.web.app.data;

import java.io.Serializable;

public interface DataObject<T> extends Serializable {

    String getUuid();

    boolean isActive();

    long getOrder();

    T cloneDataObject();

}
