/*
 * Builds or returns a JSF FacesContext for code that has only a raw servlet request and response.
 * If the thread already has a current instance, that instance is reused. Otherwise it gets the
 * context and lifecycle factories, creates a context for the request, and registers it as the
 * thread's current instance. It then gives the context a fresh view root for the requested page.
 */
package ua.com.calvanor.commons.web.faces;

import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FacesContextFinder {

    private static final String DEFAULT_ROOT_VIEW_PAGE = "index.faces";

    // Gives access to the protected FacesContext.setCurrentInstance
    private static abstract class ProtectedFacesContext extends FacesContext {

        protected static void setFacesContextAsCurrentInstance(FacesContext facesContext) {
            FacesContext.setCurrentInstance(facesContext);
        }
    }

    protected FacesContextFinder() {
        super();
    }

    public static FacesContext getFacesContext(HttpServletRequest req, HttpServletResponse res) {
        return getFacesContext(req, res, DEFAULT_ROOT_VIEW_PAGE);
    }

    public static FacesContext getFacesContext(HttpServletRequest req, HttpServletResponse res, String rootViewPage) {
        // A context already bound to this thread is returned unchanged, and rootViewPage is then
        // ignored.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext != null) {
            return facesContext;
        }

        FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

        // With no argument, getSession() creates a session when none exists, so the servlet
        // context below is always reached through a live session.
        req.getSession();
        ServletContext servletContext = req.getSession().getServletContext();

        facesContext = contextFactory.getFacesContext(servletContext, req, res, lifecycle);
        // The context is registered before the view is created, so later
        // FacesContext.getCurrentInstance() calls on this thread return this context.
        ProtectedFacesContext.setFacesContextAsCurrentInstance(facesContext);

        // The view id is rootViewPage, which is "index.faces" when the two-argument overload is
        // used.
        UIViewRoot view = facesContext.getApplication().getViewHandler().createView(facesContext, rootViewPage);
        facesContext.setViewRoot(view);
        return facesContext;
    }
}
