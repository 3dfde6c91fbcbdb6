package ua.com.calvanor.commons.web.app.actions;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.web.app.AbstractApplicationManager;
import ua.com.calvanor.commons.web.faces.actions.AbstractAction;
import ua.com.calvanor.commons.web.utils.NetUtils;

/**
 * Abstract action for work in application context. This means that a context in
 * this action can be applied and handled all web items such as request,
 * session, faces etc...
 */
public abstract class AbstractWebApplicationAction extends AbstractAction {

    private static final long serialVersionUID = -4767321079825365091L;

    /**
     * Getting current logined user from session.
     * 
     * @param <T>
     *            type of user item
     * @return logined user
     * 
     * @see AbstractApplicationManager#SESSION_PARAM__CURRENT_USER
     */
    @SuppressWarnings("unchecked")
    protected <T> T getLoginedUser() {
        return (T) getSession().getAttribute(AbstractApplicationManager.SESSION_PARAM__CURRENT_USER);
    }

    /**
     * Create full path link by incoming relative part path of link.
     * 
     * @param relativePath
     *            relative part of link
     * @return full application link.
     */
    protected String createLink(String relativePath) {
        if (StringUtils.isNotBlank(relativePath)) {
            return NetUtils.getSiteAddress(getRequest()) + StringUtils.removeStart(relativePath.trim(), "/");
        } else {
            return NetUtils.getSiteAddress(getRequest());
        }
    }

}
