/*
 * Servlet filter that runs a configured list of AccessChecker instances over each non-excluded
 * request. It redirects to the redirect URI of the first checker that denies the request. init
 * builds the list from every init parameter whose value splits on ":=" into exactly two parts: a
 * class name and that checker's init string.
 */
package ua.com.calvanor.commons.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccessFilter
        extends AbstractHttpFilter {

    private List<AccessChecker> checkers = new ArrayList<AccessChecker>();

    /*
     * (non-Javadoc)
     * 
     * @see
     * ua.com.calvanor.commons.web.AbstractHttpFilter#chainFilter(javax.servlet
     * .http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected boolean chainFilter(final HttpServletRequest request,
            final HttpServletResponse response) throws IOException,
            ServletException {
        if (isExluded(request)) {
            return true;
        }

        String contextPath = request.getContextPath();
        String uri = trimURI(request);

        // Checkers run in the order their parameters were enumerated. A checker skips its own
        // redirect URI only when its filters cover that URI; other checkers still test it.
        for (AccessChecker checker : checkers) {
            if (checker.isAllowRedirectURI()
                    && uri.equals(checker.getRedirectURI())) {
                continue;
            }
            if (!checker.isAllowed(request, uri)) {
                // The redirect adds back the context path that trimURI removed.
                response.sendRedirect(contextPath + checker.getRedirectURI());
                return false;
            }
        }

        return true;
    }

    @Override
    public void init(final FilterConfig filterConfig) {
        super.init(filterConfig);

        if (filterConfig != null) {
            try {
                Enumeration<?> names = filterConfig.getInitParameterNames();

                while (names.hasMoreElements()) {
                    String initParam = filterConfig.getInitParameter(names
                            .nextElement().toString());
                    // Example: "pkg.AdminChecker:=/admin:.jsp;login" yields the class name and
                    // "/admin:.jsp;login". Values without ":=", such as the encoding parameter,
                    // are ignored.
                    String[] params = initParam.split(":=");
                    if (params.length == 2) {
                        // The class needs a public no-argument constructor. Any failure here,
                        // including one thrown by a checker's own init, aborts filter
                        // initialisation with an IllegalStateException.
                        AccessChecker checker = (AccessChecker) Class
                                .forName(params[0]).newInstance();
                        checker.init(params[1]);
                        checkers.add(checker);
                    }
                }

            } catch (Exception ex) {
                throw new IllegalStateException("Access checkers are not loaded", ex);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
