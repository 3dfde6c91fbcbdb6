/*
 * Starts a fresh Jetty context for each case through WebTestSupport and places EncodingFilter,
 * AccessFilter or CheckUserAgentFilter in front of the echo servlet with the given init
 * parameters. It then checks status codes, Location headers, cookies and the echoed encodings. The
 * echo servlet answers every path with 200, so any other status shows a decision made by the
 * filter. Each case calls newContext, then addFilter, then server.start. A case that builds a
 * second context stops the running server first. Configurations that must keep the context from
 * serving go through assertFilterDoesNotServe.
 */
package ua.com.calvanor.commons.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class FiltersTest extends WebTestSupport {

	/**
	 * The test uses this key as a cookie name: it expects the filter to set it on a redirect and
	 * to accept it on later requests.
	 */
	private static final String CHECKED_COOKIE = CheckUserAgentFilter.BROWSER_CHECKED_KEY;

	/** Lets a request under its paths through when it names the user admin. */
	public static class AdminChecker extends AbstractAccessChecker {
		@Override
		protected boolean checkAccess(HttpServletRequest request, String uri, String filter) {
			// A request without a user parameter gives null here, and "admin".equals(null) is
			// false, so that request is denied.
			return "admin".equals(request.getParameter("user"));
		}
	}

	@Test
	void encodingFilterSetsTheEncodingOfRequestAndResponse() throws Exception {
		newContext();
		Map<String, String> params = new HashMap<String, String>();
		params.put("encoding", "windows-1251");
		params.put("excludePath", "/static");
		params.put("excludePage", ".css");
		addFilter(new EncodingFilter(), params);
		server.start();
		// The body is upper-cased so that a charset name in either case matches, and the path is
		// then turned back to lower case. The excluded /static path and .css page are only
		// expected to answer 200.
		assertEquals("WINDOWS-1251|WINDOWS-1251|/site/page", get("/page").body().toUpperCase().replace("/SITE/PAGE", "/site/page"));
		assertEquals(200, get("/static/a.js").statusCode());
		assertEquals(200, get("/x/style.css").statusCode());
		server.stop();

		newContext();
		// With no parameters the test expects UTF-8 for both the request and the response.
		addFilter(new EncodingFilter(), Collections.<String, String>emptyMap());
		server.start();
		assertTrue(get("/page").body().toUpperCase().startsWith("UTF-8|UTF-8|"));
	}

	@Test
	void accessFilterRedirectsWhatItsCheckersDeny() throws Exception {
		newContext();
		// The value names the checker class and, after ":=", its settings. The assertions below
		// show that paths under /admin are checked and that denied requests go to /login.htm.
		addFilter(new AccessFilter(), Collections.singletonMap("admin",
				AdminChecker.class.getName() + ":=/admin:/login.htm;login.htm"));
		server.start();
		HttpResponse<String> denied = get("/admin/page");
		assertEquals(302, denied.statusCode());
		assertEquals(url("/login.htm"), denied.headers().firstValue("Location").get());
		assertTrue(get("/admin/page?user=admin").body().endsWith("|/site/admin/page"));
		assertEquals(200, get("/login.htm").statusCode());
		// A login.htm page under /admin is still checked, so it is still redirected.
		assertEquals(302, get("/admin/login.htm").statusCode());
		assertEquals(200, get("/public").statusCode());
		server.stop();

		// A checker class that cannot be loaded must leave /admin/page unserved.
		assertFilterDoesNotServe(new AccessFilter(), Collections.singletonMap("missing", "no.such.Checker:=/admin;login.htm"), "/admin/page");
	}

	@Test
	void userAgentFilterRedirectsDeniedAgentsOnce() throws Exception {
		newContext();
		Map<String, String> params = new HashMap<String, String>();
		params.put("deniedUserAgents", "MSIE 6##bot");
		params.put("allowedUserAgents", "GoodBot");
		params.put("badUserAgentPage", "/bad.htm");
		params.put("excludePages", "\\.css$");
		addFilter(new CheckUserAgentFilter(), params);
		server.start();

		HttpResponse<String> denied = get("/page", "User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0)");
		assertEquals(302, denied.statusCode());
		// The Location header is the bad page with a url parameter that holds the full original
		// address, URL-encoded in UTF-8.
		assertTrue(denied.headers().firstValue("Location").get().startsWith(url("/bad.htm?url=" + URLEncoder.encode(url("/page"), StandardCharsets.UTF_8))));
		// The denial also sets the checked cookie, so the same browser is redirected only once.
		assertTrue(denied.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith(CHECKED_COOKIE + "=true")));
		assertEquals(200, get("/page", "User-Agent", "GoodBot 1.0").statusCode());
		assertEquals(200, get("/bad.htm", "User-Agent", "EvilBot").statusCode());
		assertEquals(200, get("/style.css", "User-Agent", "EvilBot").statusCode());
		// The client sends no cookies on its own, so the mark is passed by hand. With it, even a
		// denied agent gets the page.
		assertEquals(200, get("/page", "User-Agent", "EvilBot", "Cookie", CHECKED_COOKIE + "=true").statusCode());

		// Only "JSESSIONID=value" is kept, because split(";")[0] drops the cookie attributes such
		// as Path.
		String session = denied.headers().allValues("Set-Cookie").stream()
				.filter(c -> c.startsWith("JSESSIONID")).findFirst().get().split(";")[0];
		// Sending only the session gets the page too, so the denial is also remembered in the
		// session.
		assertEquals(200, get("/page", "User-Agent", "EvilBot", "Cookie", session).statusCode());
	}

	@Test
	void userAgentFilterIsOffWithoutDeniedAgentsAndNeedsABadPage() throws Exception {
		newContext();
		// With no deniedUserAgents the filter lets every agent through, even though a bad page is
		// set.
		addFilter(new CheckUserAgentFilter(), Collections.singletonMap("badUserAgentPage", "/bad.htm"));
		server.start();
		assertEquals(200, get("/page", "User-Agent", "EvilBot").statusCode());
		server.stop();

		// Denied agents without a badUserAgentPage must keep the context from serving.
		assertFilterDoesNotServe(new CheckUserAgentFilter(), Collections.singletonMap("deniedUserAgents", "bot"), "/page");
	}

	/** A filter that cannot start keeps the context from serving the page. */
	private void assertFilterDoesNotServe(Filter filter, Map<String, String> params, String path) throws Exception {
		newContext();
		addFilter(filter, params);
		// Start may throw or may leave the context unavailable; the assertion below accepts either
		// outcome.
		try {
			server.start();
		} catch (Exception expected) {
			// the context does not start
		}
		// Short-circuiting means the page is fetched only when the context is available. The check
		// fails only if the page answers 200.
		assertFalse(context.isAvailable() && get(path).statusCode() == 200);
	}
}
