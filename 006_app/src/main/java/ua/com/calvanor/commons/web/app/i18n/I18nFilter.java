/*
 * Serves each page request that isExluded lets through in the current locale's language: it strips
 * a language prefix from the servlet path, picks a language-suffixed page if its .xhtml exists,
 * and includes it. It returns false once it has produced the response itself and true when it left
 * the request untouched.
 */
package ua.com.calvanor.commons.web.app.i18n;

import java.io.IOException;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ua.com.calvanor.commons.web.AbstractHttpFilter;
import ua.com.calvanor.commons.web.faces.FacesContextFinder;

public class I18nFilter
       extends AbstractHttpFilter {

    @Override
    protected boolean chainFilter(HttpServletRequest request,
                                  HttpServletResponse response) throws IOException, ServletException {

        if (!isExluded(request)) {
            FacesContext ctx = FacesContextFinder.getFacesContext(request, response);
            if (ctx != null) {
                Locale currentLocale = I18nUtils.checkCurrentLocale(ctx);

                if (currentLocale != null) {
                    String localePrefix = "/" + currentLocale.getLanguage() + "/";
                    String servletPath = request.getServletPath();

                    if (servletPath.startsWith(localePrefix)) {
                        // Cutting one character less than the prefix keeps the leading slash, so
                        // "/de/shop/cart.htm" becomes "/shop/cart.htm".
                        servletPath = servletPath.substring(localePrefix.length() - 1);
                    }

                    String language = currentLocale.getLanguage();

                    // The default language maps to the unsuffixed page, so it gets no "_xx"
                    // suffix.
                    if (ctx.getApplication().getDefaultLocale().getLanguage().equals(language)) {
                        language = null;
                    }

                    // Drops the extension but keeps the directory; "/shop/cart.htm" gives
                    // "/shop/cart", and with language "de" the localized name is "/shop/cart_de".
                    String pageName = servletPath.substring(0, servletPath.lastIndexOf('/') + 1) + servletPath.substring(servletPath.lastIndexOf('/') + 1, servletPath.lastIndexOf('.'));
                    String localizedPageName = pageName + (language != null ? "_" + language : "");

                    RequestDispatcher dispatcher;
                    // The lookup checks the .xhtml source, but dispatch goes to the .htm path, so
                    // a localized page needs its own .xhtml file to be chosen over the plain one.
                    if (request.getSession().getServletContext().getResource(localizedPageName + ".xhtml") != null) {
                        dispatcher = request.getRequestDispatcher(localizedPageName + ".htm");
                    } else if (request.getSession().getServletContext().getResource(pageName + ".xhtml") != null) {
                        dispatcher = request.getRequestDispatcher(pageName + ".htm");
                    } else {
                        // The FacesContext is released before the 404 because no page will be
                        // rendered to use it.
                        ctx.release();
                        response.sendError(HttpServletResponse.SC_NOT_FOUND);
                        return false;
                    }

                    if (dispatcher != null) {
                        // Encoding, content type and locale are set both before and after the
                        // include.
                        response.setCharacterEncoding(getEncoding());
                        response.setContentType(DEFAULT__CONTENT_TYPE);
                        response.setLocale(currentLocale);

                        dispatcher.include(request, response);

                        response.setCharacterEncoding(getEncoding());
                        response.setContentType(DEFAULT__CONTENT_TYPE);
                        response.setLocale(currentLocale);

                        return false;
                    }
                }
            }
        }

        return true;
    }

}
