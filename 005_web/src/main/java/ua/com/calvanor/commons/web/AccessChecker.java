/*
 * Declares an access rule for HTTP requests: it is configured once from a string through init,
 * then asked per request and URI whether access is allowed.
 */
package ua.com.calvanor.commons.web;

import javax.servlet.http.HttpServletRequest;

public interface AccessChecker {

    boolean isAllowed(final HttpServletRequest request, final String uri);

    /**
     * {finalPath0:finalPath1 ...finalPathN}; {redirectURI}
     * 
     * @param initParams
     */
    void init(final String initParams);

    String getRedirectURI();

    boolean isAllowRedirectURI();

}
