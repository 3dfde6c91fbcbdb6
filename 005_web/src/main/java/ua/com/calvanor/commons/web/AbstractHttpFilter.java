/*
 * Base servlet filter that applies one character encoding to every request and response and then
 * lets a subclass decide, through chainFilter, whether the rest of the chain runs. init reads the
 * encoding and two ':'-separated exclusion lists from the filter's init parameters. trimURI and
 * isExluded are helpers that subclasses call themselves, because doFilter does not consult the
 * exclusions.
 */
package ua.com.calvanor.commons.web;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ua.com.calvanor.commons.utils.StringUtils;

public abstract class AbstractHttpFilter
        implements Filter {

    public static final String DEFAULT__CHARACTER_ENCODING = "UTF-8";
    public static final String DEFAULT__CONTENT_TYPE = "text/html;charset=UTF-8";

    private static final String EXCLUDE_SEPARATOR = ":";

    private String encoding = DEFAULT__CHARACTER_ENCODING;
    private Set<String> excludePath;
    private Set<String> excludePage;

    @Override
    public void doFilter(final ServletRequest request,
            final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        // Set before chainFilter so that parameters the subclass reads are decoded with this
        // encoding; the servlet API ignores a request encoding set after parameters have been
        // read.
        req.setCharacterEncoding(getEncoding());
        res.setCharacterEncoding(getEncoding());

        // A false result means the subclass has already answered the request, for example with a
        // redirect, so the chain stops here.
        if (chainFilter(req, res)) {
            chain.doFilter(req, res);
        }
    }

    protected abstract boolean chainFilter(final HttpServletRequest request,
            final HttpServletResponse response) throws IOException,
            ServletException;

    protected String trimURI(final HttpServletRequest request) {
        String contextPath = request.getContextPath();
        String uri = request.getRequestURI();
        // The context path is stripped only when it is shorter than the URI. Context "/app" with
        // URI "/app/admin/x" gives "/admin/x", while URI "/app" is returned unchanged.
        if (contextPath != null && !"".equals(contextPath)
                && contextPath.length() < uri.length()) {
            uri = uri.substring(contextPath.length());
        }

        return uri;
    }

    protected boolean isExluded(final HttpServletRequest request) {
        String uri = trimURI(request);

        // Path entries match as prefixes and page entries match as suffixes. Entries are not
        // trimmed, and blank entries, such as those left by input like "a::b", are skipped.
        if (excludePath != null && !excludePath.isEmpty()) {
            for (String path : excludePath) {
                if (StringUtils.isNotBlank(path) && uri.startsWith(path)) {
                    return true;
                }
            }
        }

        if (excludePage != null && !excludePage.isEmpty()) {
            for (String page : excludePage) {
                if (StringUtils.isNotBlank(page) && uri.endsWith(page)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void init(final FilterConfig filterConfig) {
        // With a null config, the UTF-8 default stays and both exclusion sets stay null, which
        // isExluded treats as nothing excluded.
        if (filterConfig != null) {
            encoding = filterConfig.getInitParameter("encoding");
            if (StringUtils.isBlank(encoding)) {
                encoding = DEFAULT__CHARACTER_ENCODING;
            } else {
                // A value such as " utf-8 " becomes "UTF-8".
                encoding = encoding.trim().toUpperCase();
            }

            String exclude = filterConfig.getInitParameter("excludePath");
            if (StringUtils.isNotBlank(exclude)) {
                excludePath = new HashSet<String>(Arrays.asList(exclude
                        .split(EXCLUDE_SEPARATOR)));
            }

            exclude = filterConfig.getInitParameter("excludePage");
            if (StringUtils.isNotBlank(exclude)) {
                excludePage = new HashSet<String>(Arrays.asList(exclude
                        .split(EXCLUDE_SEPARATOR)));
            }
        }
    }

    @Override
    public void destroy() {
    }

    protected String getEncoding() {
        return encoding;
    }

}
