/*
 * Decides whether a request URI needs an access check and hands each URI that does to a subclass's
 * checkAccess. init parses a string of the form "filters;redirectURI", where filters are separated
 * by ':', entries starting with '/' are prefixes and other entries are suffixes. isAllowed first
 * lets through the redirect URI when one of the filters covers it. It then tries prefixes before
 * suffixes and allows any URI that matches no filter.
 */
package ua.com.calvanor.commons.web;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractAccessChecker
        implements AccessChecker {

    private String redirectURI;
    /**
     * Set to true by analyzeFilters when the redirect URI matches any configured prefix or suffix,
     * and stays true once set.
     */
    private boolean allowRedirectURI = false;

    private Set<String> startsWithFilter = new HashSet<String>();
    private Set<String> endsWithFilter = new HashSet<String>();

    @Override
    public boolean isAllowed(final HttpServletRequest request,
            final String uri) {
        // Without this, a covered redirect URI would itself be checked and could be denied again
        // on every redirect to it.
        if (isAllowRedirectURI() && uri.equals(getRedirectURI()) ) {
            return true;
        }

        // Set iteration order is unspecified, so when several prefixes match, which one is passed
        // to checkAccess is not fixed.
        for (String prefix : startsWithFilter) {
            if (uri.startsWith(prefix)) {
                return checkAccess(request, uri, prefix);
            }
        }

        for (String suffix : endsWithFilter) {
            if (uri.endsWith(suffix)) {
                return checkAccess(request, uri, suffix);
            }
        }

        return true;
    }

    protected abstract boolean checkAccess(final HttpServletRequest request,
            final String uri, final String filter);

    @Override
    public void init(final String initParams) {
        // Example: "/admin:.jsp;login" gives redirect URI "/login", prefix "/admin" and suffix
        // ".jsp". Input without ';' makes params[1] throw ArrayIndexOutOfBoundsException.
        String[] params = initParams.split(";");
        redirectURI = params[1].trim();
        if (!redirectURI.startsWith("/")) {
            redirectURI = "/" + redirectURI;
        }

        // Runs after redirectURI is set because analyzeFilters tests the redirect URI against each
        // filter.
        analyzeFilters(params[0]);
    }

    private void analyzeFilters(final String filters) {
        if (filters == null || "".equals(filters.trim())) {
            return;
        }
        String[] filtersArray = filters.split(":");
        for (String filter : filtersArray) {
            filter = filter.trim();
            if ("".equals(filter)) {
                continue;
            }

            if (isPrefixURI(filter)) {
                startsWithFilter.add(filter);
                if (allowRedirectURI) {
                    continue;
                }
                if (redirectURI.startsWith(filter)) {
                    allowRedirectURI = true;
                }
            } else {
                endsWithFilter.add(filter);
                if (allowRedirectURI) {
                    continue;
                }
                if (redirectURI.endsWith(filter)) {
                    allowRedirectURI = true;
                }
            }
        }
    }

    protected boolean isPrefixURI(final String uri) {
        return uri.startsWith("/");
    }

    public String getRedirectURI() {
        return redirectURI;
    }

    public boolean isAllowRedirectURI() {
        return allowRedirectURI;
    }

    protected Set<String> getStartsWithFilter() {
        return startsWithFilter;
    }

    protected Set<String> getEndsWithFilter() {
        return endsWithFilter;
    }

}
