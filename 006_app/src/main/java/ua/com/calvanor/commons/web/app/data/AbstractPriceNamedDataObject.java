/*
 * Adds a price, zero by default, to named data objects. JAXB sees the price only as a formatted
 * string element, produced and parsed by the application manager's currency helpers, and the
 * BigDecimal getter is left out of the XML.
 */
package ua.com.calvanor.commons.web.app.data;

import java.math.BigDecimal;
import java.text.ParseException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import ua.com.calvanor.commons.web.app.AbstractApplicationManager;

public abstract class AbstractPriceNamedDataObject<T extends AbstractPriceNamedDataObject<T>>
       extends AbstractNamedDataObject<T> {

    private static final long serialVersionUID = -1474463103056502110L;

    private BigDecimal price = BigDecimal.ZERO;

    @XmlTransient
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @XmlElement(name = "price")
    public String getPriceString() {
        return AbstractApplicationManager.currencyToString(getPrice());
    }

    /**
     * Throws ParseException when the text cannot be parsed as a currency amount.
     */
    public void setPriceString(String price) throws ParseException {
        this.price = AbstractApplicationManager.stringToCurrency(price);
    }

    @XmlTransient
    public String getFriendlyPriceString() {
        return AbstractApplicationManager.simpleNumberToString(getPrice());
    }

    @Override
    public T cloneDataObject() {
        T newInstance = super.cloneDataObject();

        // The copy shares the same BigDecimal, which is harmless because BigDecimal is immutable.
        newInstance.setPrice(price);

        return newInstance;
    }

}
