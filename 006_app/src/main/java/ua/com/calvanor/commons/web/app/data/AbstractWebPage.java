/*
 * Base class for data objects that represent a web page, holding a friendly page name, a meta
 * title, meta keywords, a meta description and a published flag.
 */
package ua.com.calvanor.commons.web.app.data;

public abstract class AbstractWebPage<T extends AbstractWebPage<T>>
       extends AbstractDataObject<T>
       implements WebPage<T> {

    private static final long serialVersionUID = 468464401005057860L;

    private String friendlyPageName;
    private String metaTitle;
    private String metaKeywords;
    private String metaDescription;
    /**
     * New pages stay unpublished until setPublished(true) is called.
     */
    private boolean published = false;

    @Override
    public T cloneDataObject() {
        // The base clone creates the instance and copies uuid, active, order and the properties.
        // Only the page fields are copied here, so any new page field must be added to this list
        // or copies will lose it.
        T newInstance = super.cloneDataObject();

        newInstance.setFriendlyPageName(friendlyPageName);
        newInstance.setMetaTitle(metaTitle);
        newInstance.setMetaKeywords(metaKeywords);
        newInstance.setMetaDescription(metaDescription);
        newInstance.setPublished(published);

        return newInstance;
    }

    @Override
    public String getFriendlyPageName() {
        return friendlyPageName;
    }

    public void setFriendlyPageName(String friendlyPageName) {
        this.friendlyPageName = friendlyPageName;
    }

    @Override
    public String getMetaTitle() {
        return metaTitle;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    @Override
    public String getMetaKeywords() {
        return metaKeywords;
    }

    public void setMetaKeywords(String metaKeywords) {
        this.metaKeywords = metaKeywords;
    }

    @Override
    public String getMetaDescription() {
        return metaDescription;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }

    @Override
    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

}
