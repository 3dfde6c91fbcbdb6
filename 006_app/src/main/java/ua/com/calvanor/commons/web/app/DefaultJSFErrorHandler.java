/*
 * Logs an unexpected JSF exception and then sends the current request to an error page. The page
 * path and the way of getting there (client redirect, server forward or include) come from two
 * protected methods that subclasses can override. Any failure while dispatching is caught and
 * logged, so handleException never throws.
 */
package ua.com.calvanor.commons.web.app;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultJSFErrorHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultJSFErrorHandler.class);
    
    public static final String DEFAULT__REDIRECT_PAGE = "/error.html";
    
    /**
     * Codes returned by getRedirectType; the switch in handleException acts only on these three
     * values.
     */
    protected static final int REDIRECT_TYPE__REDIRECT = 0;
    protected static final int REDIRECT_TYPE__FORWARD = 1;
    protected static final int REDIRECT_TYPE__INCLUDE = 2;
    
    private static final int DEFAULT__REDIRECT_TYPE = REDIRECT_TYPE__FORWARD;
    
    public void handleException(FacesContext facesContext, Exception exception) {
        if (exception != null) {
            LOGGER.error("Unexpected error:", exception);
        }
        try {
            ExternalContext externalContext = facesContext.getExternalContext();
            // Outside a servlet container this cast fails, and the Throwable catch below logs it.
            ServletContext ctx = (ServletContext) externalContext.getContext();
            // A code other than the three constants matches no case, so after logging nothing is
            // sent.
            switch (getRedirectType()) {
            case REDIRECT_TYPE__REDIRECT:
                LOGGER.debug("Redirect to error page: {}", externalContext.getRequestContextPath() + getRedirectPage());
                // A client redirect needs the context path prepended, e.g. context "/shop" gives
                // "/shop/error.html"; forward and include take the context-relative page as it is.
                externalContext.redirect(externalContext.getRequestContextPath() + getRedirectPage());
                break;
            case REDIRECT_TYPE__FORWARD:
                LOGGER.debug("Forward to error page: {}", getRedirectPage());
                ctx.getRequestDispatcher(getRedirectPage()).forward((ServletRequest) externalContext.getRequest(),
                        (ServletResponse) externalContext.getResponse());
                break;
            case REDIRECT_TYPE__INCLUDE:
                LOGGER.debug("Include error page: {}", getRedirectPage());
                ctx.getRequestDispatcher(getRedirectPage()).include((ServletRequest) externalContext.getRequest(),
                        (ServletResponse) externalContext.getResponse());
                break;
            }

        } catch (Throwable ex) {
            // Dispatch errors are only logged, so the caller never sees them.
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Error on redirect to error page " + getRedirectPage(), ex);
            }
        }

    }
    
    /**
     * Getting redirect page
     * 
     * @return default page, where to redirecting on error.
     */
    protected String getRedirectPage() {
        // Overriding this changes the target for all three redirect types.
        return DEFAULT__REDIRECT_PAGE;
    }

    /**
     * Getting redirect type of action to error page. 
     * @return redirect type of action to error page. Default is REDIRECT_TYPE__FORWARD.
     */
    protected int getRedirectType() {
        return DEFAULT__REDIRECT_TYPE;
    }
}
