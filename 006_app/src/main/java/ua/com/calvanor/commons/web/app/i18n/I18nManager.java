/*
 * Request-scoped JSF bean named "i18n" that fixes one locale per request and builds language-aware
 * paths, leaving out the language segment for the application's default locale.
 */
package ua.com.calvanor.commons.web.app.i18n;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

import ua.com.calvanor.commons.web.faces.actions.AbstractAction;

@RequestScoped
@ManagedBean(name = "i18n")
public class I18nManager
       extends AbstractAction {

    private static final long serialVersionUID = -5850179400268071536L;

    private Locale currentLocale;

    @PostConstruct
    public void initialize() {
        // A locale found in the request takes priority; I18nUtils.checkCurrentLocale on the
        // FacesContext is only the fallback.
        currentLocale = I18nUtils.getCurrentLocaleFromRequest(getRequest());
        if (currentLocale == null) {
            currentLocale = I18nUtils.checkCurrentLocale(getFacesContext());
        }
    }

    public String createLocalizedServletPath(String language) {
        return I18nUtils.createLocalizedServletPath(getFacesContext(), getRequest(), language);
    }

    public String createLocalizedRootPath(String language) {
        String defaultLanguage = getFacesContext().getApplication().getDefaultLocale().getLanguage();
        // With context "/app" and default "en", "de" yields "/app/de" while "en" yields "/app".
        return getRequest().getContextPath() + (defaultLanguage.equals(language) ? "" : "/" + language);
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    void setCurrentLocale(Locale locale) {
        this.currentLocale = locale;
    }

    public String getCurrentLanguage() {
        // Needs a non-null current locale, which initialize sets.
        return currentLocale.getLanguage();
    }

    public String getCurrentLanguagePrefix() {
        // Compares whole Locale objects, so a locale with the default language but a different
        // country still gets a prefix such as "en/".
        return (getFacesContext().getApplication().getDefaultLocale().equals(currentLocale) ? "" : (currentLocale.getLanguage() + "/"));
    }

    public String getCurrentLocalizedRootPath() {
        return getRequest().getContextPath() + "/" + getCurrentLanguagePrefix();
    }

}
