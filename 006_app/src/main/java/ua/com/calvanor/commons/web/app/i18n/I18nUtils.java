/*
 * Tracks the current locale of a JSF web request and builds paths that carry a language prefix.
 * The locale is picked from the application's supported locales, either by a leading "/xx/"
 * servlet path segment or by an explicit language code, falling back to the default locale. It is
 * then written to the view root and to request and session attributes under one shared key. The
 * getters read those attributes back, so they return null until checkCurrentLocale or
 * setCurrentLocale has run.
 */
package ua.com.calvanor.commons.web.app.i18n;

import java.util.Iterator;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public final class I18nUtils {

    /**
     * Key for the request and session attributes that hold the chosen Locale.
     */
    public static final String ATTRIBUTE_NAME__CURRENT_LOCALE = "$$_CURRENT_LOCALE_$$";

    public static Locale getCurrentLocale(HttpServletRequest request) {
        // getSession(true) creates a session if none exists yet.
        return (Locale) request.getSession(true).getAttribute(ATTRIBUTE_NAME__CURRENT_LOCALE);
    }

    public static Locale getCurrentLocaleFromRequest(HttpServletRequest request) {
        return (Locale) request.getAttribute(ATTRIBUTE_NAME__CURRENT_LOCALE);
    }

    public static String getCurrentLanguage(HttpServletRequest request) {
        Locale locale = getCurrentLocale(request);
        return (locale != null ? locale.getLanguage() : null);
    }

    /**
     * Returns null and stores nothing when ctx or the servlet path is null. The first supported
     * locale whose language matches the path's first segment wins: "/uk/catalog.xhtml" picks a
     * supported "uk" locale, while "/catalog.xhtml" keeps the default.
     */
    public static Locale checkCurrentLocale(FacesContext ctx) {
        if (ctx != null) {
            HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
            String servletPath = request.getServletPath();

            if (servletPath != null) {
                Locale currentLocale = ctx.getApplication().getDefaultLocale();
                for (Iterator<Locale> locales = ctx.getApplication().getSupportedLocales(); locales.hasNext(); ) {
                    Locale locale = locales.next();
                    if (servletPath.startsWith("/" + locale.getLanguage() + "/")) {
                        currentLocale = locale;
                        break;
                    }
                }
                ctx.getViewRoot().setLocale(currentLocale);

                request.setAttribute(ATTRIBUTE_NAME__CURRENT_LOCALE, currentLocale);
                request.getSession().setAttribute(ATTRIBUTE_NAME__CURRENT_LOCALE, currentLocale);

                return currentLocale;
            }
        }
        return null;
    }

    public static void setCurrentLocale(FacesContext ctx, String newLocale) {
        if (ctx != null) {
            HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();

            Locale currentLocale = ctx.getApplication().getDefaultLocale();
            for (Iterator<Locale> locales = ctx.getApplication().getSupportedLocales(); locales.hasNext(); ) {
                Locale locale = locales.next();
                if (locale.getLanguage().equals(newLocale)) {
                    currentLocale = locale;
                    break;
                }
            }
            ctx.getViewRoot().setLocale(currentLocale);

            request.setAttribute(ATTRIBUTE_NAME__CURRENT_LOCALE, currentLocale);
            request.getSession().setAttribute(ATTRIBUTE_NAME__CURRENT_LOCALE, currentLocale);

            // The bean named i18n, if it resolves, is given the new locale as well. An unknown
            // language code leaves the default locale selected.
            I18nManager i18n = (I18nManager) ctx.getApplication().evaluateExpressionGet(ctx, "#{i18n}", Object.class);
            if (i18n != null) {
                i18n.setCurrentLocale(currentLocale);
            }

            return;
        }
    }

    /**
     * pageName must be non-empty, because charAt(0) is read. With context "/shop", current
     * language "uk" and default "en", page "about" gives "/shop/uk/about" and page "/" gives
     * "/shop/uk". The default language gets no prefix.
     */
    public static String createLocalizedPagePath(HttpServletRequest request, String pageName, String defaultLanguage) {
        Locale currentLocale = getCurrentLocale(request);
        return request.getContextPath()
                + (currentLocale != null && !currentLocale.getLanguage().equals(defaultLanguage) ? ("/" + currentLocale.getLanguage()) : "")
                + (pageName.charAt(0) != '/' ? "/" : "")
                + ("/".equals(pageName) ? "" : pageName);
    }

    public static String createLocalizedServletPath(FacesContext ctx, HttpServletRequest request, String language) {
        if (ctx != null) {
            String servletPath = request.getServletPath();

            for (Iterator<Locale> locales = ctx.getApplication().getSupportedLocales(); locales.hasNext(); ) {
                Locale locale = locales.next();
                String localePrefix = "/" + locale.getLanguage() + "/";
                if (servletPath.startsWith(localePrefix)) {
                    // Keeps the slash that follows the language: with prefix "/uk/" of length 4,
                    // "/uk/about.xhtml" becomes "/about.xhtml".
                    servletPath = servletPath.substring(localePrefix.length() - 1);
                    break;
                }
            }

            String localePrefix = "";
            // A non-default "de" then gives "/de/about.xhtml", while the default language gives
            // "/about.xhtml".
            if (!ctx.getApplication().getDefaultLocale().getLanguage().equals(language)) {
                localePrefix = "/" + language;
            }

            return localePrefix + servletPath;
        } else {
            return "";
        }
    }

    private I18nUtils() {}

}
