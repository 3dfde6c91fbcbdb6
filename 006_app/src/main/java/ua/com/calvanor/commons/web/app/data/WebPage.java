/*
 * Data object contract for a page with a friendly name, meta fields and a published flag.
 */
package ua.com.calvanor.commons.web.app.data;

public interface WebPage<T>
       extends DataObject<T> {

    String getFriendlyPageName();

    String getMetaTitle();

    String getMetaKeywords();

    String getMetaDescription();

    boolean isPublished();

}
