/*
 * Describes an image resource type by a numeric code, a width and a height.
 */
package ua.com.calvanor.commons.web.app.data;

public interface ImageResourceType {

    int getType();

    Integer getWidth();

    Integer getHeight();

}
