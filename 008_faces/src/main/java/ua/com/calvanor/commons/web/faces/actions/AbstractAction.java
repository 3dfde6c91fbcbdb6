/*
 * Serves as a base for serializable JSF action beans. Its helpers reach the session, request,
 * response and servlet context through the current FacesContext, evaluate EL expressions, build
 * redirect outcomes and read UIParameter siblings of an Ajax event source. Every helper that
 * touches FacesContext needs a current instance on the calling thread. The bean also keeps an
 * error message and a back-page outcome. goToBackPage returns that outcome and resets both values,
 * and isHasError reports whether a non-empty message is set.
 */
package ua.com.calvanor.commons.web.faces.actions;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbstractAction implements Serializable {

    private static final long serialVersionUID = 3012756698770464640L;

    private String               errorMessage;
    private String               backPage;

    public static FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }

    protected HttpSession getSession() {
        return getSession(true);
    }

    /**
     * With create false this can return null when no session exists, while the no-argument form
     * and getServletContext always create one.
     */
    protected HttpSession getSession(boolean create) {
        return (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(create);
    }

    protected ServletContext getServletContext() {
        return getSession().getServletContext();
    }

    protected HttpServletRequest getRequest() {
        return (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    }

    protected HttpServletResponse getResponse() {
        return (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
    }

    protected void sendPageNotFoundResponse() throws IOException {
        getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    protected <T> T evaluateExpression(String expression) {
        if (expression != null) {
            FacesContext ctx = FacesContext.getCurrentInstance();

            // A bare expression is wrapped, so "bean.name" becomes "#{bean.name}". Text already
            // containing "#{" or "${" is passed as is, and a null expression yields null.
            if (!expression.contains("#{") && !expression.contains("${")) {
                expression = "#{" + expression + "}";
            }

            return (T) ctx.getApplication().evaluateExpressionGet(ctx, expression, Object.class);
        }

        return null;
    }

    /**
     * For example, "/home.xhtml" becomes "/home.xhtml?faces-redirect=true" and "/a?id=1" becomes
     * "/a?id=1&faces-redirect=true". A null path gives an empty outcome.
     */
    protected String createFacesRedirect(String path) {
        if (path != null) {
            if (!path.contains("?")) {
                return path + "?faces-redirect=true";
            } else {
                return path + "&faces-redirect=true";
            }
        } else {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T findParam(AjaxBehaviorEvent event, String paramName) {
        // Searches the children of the source's parent, which include the source itself. The first
        // UIParameter whose name matches wins, and null is returned when none matches.
        List<UIComponent> children = ((UIComponent) event.getSource()).getParent().getChildren();
        if (children != null) {
            for (UIComponent c : children) {
                if (c instanceof UIParameter) {
                    UIParameter param = (UIParameter) c;
                    if (paramName.equals(param.getName())) {
                        // Any failure while reading the value, such as a value expression that
                        // throws, is rethrown as a FacesException that names the parameter.
                        try {
                            return (T) param.getValue();

                        } catch (Throwable ex) {
                            throw new FacesException("Cannot evaluate parameter '" + paramName + "'", ex);
                        }
                    }
                }
            }
        }

        return null;
    }

    protected String goToBackPage() {
        // The outcome is read before clear(), because clear() sets backPage to null.
        String back = getBackPage();
        clear();
        return back;
    }

    protected void clear() {
        setErrorMessage(null);
        setBackPage(null);
    }

    /**
     * Both null and "" count as no error, and the result is exposed to views as the property
     * "hasError".
     */
    public boolean isHasError() {
        return getErrorMessage() != null && !"".equals(getErrorMessage());
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getBackPage() {
        return backPage;
    }

    public void setBackPage(String backPage) {
        this.backPage = backPage;
    }

}
