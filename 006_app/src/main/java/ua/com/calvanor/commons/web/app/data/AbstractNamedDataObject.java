/*
 * Adds a name to the base data object, carries it into clones and exposes it to JAXB as the name
 * element.
 */
package ua.com.calvanor.commons.web.app.data;

import javax.xml.bind.annotation.XmlElement;

/**
 * Data object with a name.
 */
public abstract class AbstractNamedDataObject<T extends AbstractNamedDataObject<T>>
       extends AbstractDataObject<T>
       implements NamedDataObject<T> {

    private static final long serialVersionUID = 1L;

    private String name;

    @Override
    public T cloneDataObject() {
        T newInstance = super.cloneDataObject();
        // The name is copied onto the instance that the superclass clone returned, so the copy
        // keeps it.
        newInstance.setName(name);
        return newInstance;
    }

    @Override
    @XmlElement(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
