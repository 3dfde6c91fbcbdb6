/*
 * Contract for a stored file resource tied to an owner uuid, with its paths, original name, MIME
 * type, size, dimensions and type code.
 */
package ua.com.calvanor.commons.web.app.data;

public interface Resource
       extends DataObject {

    String getResourcesDir();

    String getResourcePath();

    String getOwnerUuid();

    String getPath();

    String getOriginalName();

    String getMimeType();

    long getFileSize();

    int getWidth();

    int getHeight();

    int getResourceType();

}
