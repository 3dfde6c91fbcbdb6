/*
 * Redirects clients whose User-Agent header matches a denied regular expression to a configured
 * page, passing the originally requested URL as the "url" parameter. Allowed expressions are tried
 * first and win over denied ones, and a missing header or one that matches neither list passes.
 * Each client is judged once: the result is recorded in a session attribute and a cookie, and
 * either of these lets later requests through unchecked. init enables the filter only when denied
 * expressions are given and requires the bad-page parameter.
 */
package ua.com.calvanor.commons.web;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter checking user-agent and redirect to {@code badUserAgentPage}.
 */
public class CheckUserAgentFilter implements Filter {

    private static final String REQUEST_HEADER__USER_AGENT = "User-Agent";

    private static final String INIT_PARAM__ALLOWED_USER_AGENTS
                = "allowedUserAgents",
            INIT_PARAM__DENIED_USER_AGENTS
                = "deniedUserAgents",
            INIT_PARAM__BAD_USER_AGENT_PAGE
                = "badUserAgentPage",
            INIT_PARAM__EXCLUDE_PAGES
                = "excludePages";

    public static final String REGEXP_PATTERN_SEPARATOR = "##";

    /**
     * Name of both the session attribute and the cookie that mark a client as already checked.
     */
    public static final String
            BROWSER_CHECKED_KEY = CheckUserAgentFilter.class.getName() + ".CHECKED";

    public static final String PARAM_NAME__REQUESTED_LINK = "url";

    private FilterConfig config;

    /**
     * Stays false until init succeeds, so an uninitialised or disabled filter passes every
     * request.
     */
    private boolean enabled = false;

    private String badUserAgentPage;
    /**
     * Case-insensitive patterns; allow and exclude are null when their init parameter is absent or
     * blank.
     */
    private List<Pattern> allow;
    private List<Pattern> deny;
    private List<Pattern> exclude;

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     * javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(final ServletRequest request,
            final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        if (!enabled) {
            chain.doFilter(request, response);
            return;
        }
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        // The session mark is tested first, then the cookie, which also sets that mark, then the
        // path exclusions. getSession() creates a session if none exists.
        if (isAlreadyChecked(req) || readCookie(req) || !isNeedToCheck(req)) {
            chain.doFilter(request, response);
            return;
        }

        // Null means no pattern has matched, and that case ends up allowed. Patterns use find(),
        // so with allow "Edge" and deny "Trident", a header containing both words is allowed.
        Boolean userAgentAllowed = null;
        String userAgent = req.getHeader(REQUEST_HEADER__USER_AGENT);
        if (userAgent != null) {
            if (allow != null && !allow.isEmpty()) {
                for (Pattern pattern : allow) {
                    if (pattern.matcher(userAgent).find()) {
                        userAgentAllowed = true;
                        break;
                    }
                }
            }

            if (userAgentAllowed == null && deny != null && !deny.isEmpty()) {
                for (Pattern pattern : deny) {
                    if (pattern.matcher(userAgent).find()) {
                        userAgentAllowed = false;
                        break;
                    }
                }
            }
        }

        if (userAgentAllowed == null) {
            userAgentAllowed = true;
        }

        // The client is marked as checked before the verdict is applied, so a denied client is
        // redirected once, and its later requests with the same session or cookie pass. The cookie
        // has no max-age, so browsers keep it only for their own session.
        req.getSession().setAttribute(BROWSER_CHECKED_KEY, true);
        res.addCookie(new Cookie(BROWSER_CHECKED_KEY, "true"));
        if (!userAgentAllowed) {
            String requestedURL = req.getRequestURL()
                    + (req.getQueryString() != null ? "?" + req.getQueryString() : "");
            String redirectURL = new StringBuilder()
                    .append(req.getContextPath()).append(badUserAgentPage)
                    .append("?").append(PARAM_NAME__REQUESTED_LINK).append("=")
                    .append(URLEncoder.encode(res.encodeRedirectURL(requestedURL),
                            StandardCharsets.UTF_8)).toString();

            res.sendRedirect(redirectURL);
            return;
        }

        chain.doFilter(request, response);
    }

    private boolean isAlreadyChecked(final HttpServletRequest request) {
        return request.getSession().getAttribute(BROWSER_CHECKED_KEY) != null;
    }

    private boolean readCookie(final HttpServletRequest request) {
        // Only the first cookie with the key's name counts. A value of "true" in any case marks
        // the session and returns true; any other value returns false.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (BROWSER_CHECKED_KEY.equals(cookie.getName())) {
                    if (cookie.getValue() != null) {
                        try {
                            boolean cookieParam = Boolean.valueOf(cookie
                                    .getValue().toLowerCase());
                            if (cookieParam) {
                                request.getSession().setAttribute(
                                        BROWSER_CHECKED_KEY, true);
                                return true;
                            }
                        } catch (Throwable ignore) {
                        }
                    }

                    return false;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    private boolean isNeedToCheck(final HttpServletRequest request) {
        String path = request.getRequestURI();
        // The path is compared after the context path is removed, so badUserAgentPage must be
        // context-relative, such as "/old.html". Skipping the check for that page keeps it
        // reachable for denied clients.
        path = path.substring(request.getContextPath().length());
        if (badUserAgentPage.equals(path)) {
            return false;
        }
        if (exclude != null) {
            for (Pattern pattern : exclude) {
                // find() matches anywhere in the path, so an exclude pattern "\.css$" skips
                // "/styles/a.css".
                if (pattern.matcher(path).find()) {
                    return false;
                }
            }
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(final FilterConfig filterConfig) throws ServletException {
        config = filterConfig;

        if (filterConfig != null) {

            // Denied expressions are read first. Without at least one, the filter disables itself
            // and returns before reading the other parameters.
            deny = parseExpressions(filterConfig
                    .getInitParameter(INIT_PARAM__DENIED_USER_AGENTS));
            if (deny == null || deny.isEmpty()) {
                enabled = false;
                writeMessage("CheckUserAgentFilter disabled.");
                return;
            }

            allow = parseExpressions(filterConfig
                    .getInitParameter(INIT_PARAM__ALLOWED_USER_AGENTS));
            badUserAgentPage = filterConfig
                    .getInitParameter(INIT_PARAM__BAD_USER_AGENT_PAGE);
            if (badUserAgentPage == null || "".equals(badUserAgentPage.trim())) {
                enabled = false;
                // A missing bad page fails filter initialisation, because redirects would have no
                // target.
                throw new ServletException(
                        "Bad page User-Agent (" + INIT_PARAM__BAD_USER_AGENT_PAGE
                        + ") page init parameter not defined.");
            } else {
                badUserAgentPage = badUserAgentPage.trim();
            }

            exclude = parseExpressions(filterConfig
                    .getInitParameter(INIT_PARAM__EXCLUDE_PAGES));

            enabled = true;
            writeMessage("CheckUserAgentFilter enabled: \n"
                    + "\t" + "ALLOWED_USER_AGENTS: " + allow + "\n"
                    + "\t" + "DENIED_USER_AGENTS:  " + deny + "\n"
                    + "\t" + "EXCLUDE_PAGES:       " + exclude + "\n"
                    + "\t" + "BAD_USER_AGENT_PAGE: " + badUserAgentPage);
        }

    }

    private List<Pattern> parseExpressions(final String expressionsParam) {
        if (expressionsParam != null) {
            String param = expressionsParam.trim();
            if (!"".equals(param)) {
                List<Pattern> patterns = new ArrayList<Pattern>();
                // Example: " MSIE ## Opera ##" yields the patterns "MSIE" and "Opera". Blank
                // pieces are dropped, so a value made only of separators and spaces gives an empty
                // list, which init treats like a missing denied list. An invalid expression throws
                // PatternSyntaxException out of init.
                String[] expressions = param.split(REGEXP_PATTERN_SEPARATOR);
                if (expressions != null) {
                    for (String pattern : expressions) {
                        if (pattern != null) {
                            pattern = pattern.trim();
                            if (!"".equals(pattern)) {
                                patterns.add(Pattern.compile(pattern,
                                        Pattern.CASE_INSENSITIVE));
                            }
                        }
                    }
                }

                return patterns;
            }
        }
        return null;
    }

    /**
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }

    /**
     * Logs to standard output and also to the servlet context log once init has stored a config.
     */
    private void writeMessage(final String message) {
        System.out.println(message);
        if (config != null) {
            config.getServletContext().log(message);
        }
    }

}
