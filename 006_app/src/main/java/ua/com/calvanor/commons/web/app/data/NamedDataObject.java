/*
 * Data object contract that also exposes a name.
 */
package ua.com.calvanor.commons.web.app.data;

public interface NamedDataObject<T>
       extends DataObject<T> {

    String getName();

}
