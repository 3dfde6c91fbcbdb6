/*
 * Runs the test web application under embedded Jetty at context path /site once for all tests, and
 * sends real HTTP requests through one client that keeps cookies. FinderFilter reports what a
 * FacesContext obtained outside the FacesServlet knows of the request. TestAction is a managed
 * bean whose getters print what the AbstractAction helpers return, so the page output shows each
 * helper's result. The second test reads the view state from the rendered page and posts it back
 * as a partial ajax request, which only works if both requests share one session.
 */
package ua.com.calvanor.commons.web.faces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ua.com.calvanor.commons.web.faces.actions.AbstractAction;

class FacesTest {

	/** Answers, outside the FacesServlet, what the FacesContext it finds knows of the request. */
	public static class FinderFilter implements Filter {
		@Override
		public void init(FilterConfig filterConfig) {
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException {
			// The casts mean the filter only handles HTTP requests.
			FacesContext context = FacesContextFinder.getFacesContext((HttpServletRequest) request, (HttpServletResponse) response);
			try {
				// Prints the view id, the request parameter q read through EL, and whether the
				// found context is also the current instance; the test expects "index.faces found
				// true".
				response.getWriter().print(context.getViewRoot().getViewId() + " " + context.getApplication()
						.evaluateExpressionGet(context, "#{param.q}", String.class) + " " + (FacesContext.getCurrentInstance() == context));
			} finally {
				// The context is released in finally, so it is freed even if printing throws.
				context.release();
			}
		}

		@Override
		public void destroy() {
		}
	}

	/** A managed bean of the site, using the helpers of AbstractAction. */
	public static class TestAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public String getInfo() {
			// The expected output "true v v 3 next.htm?faces-redirect=true
			// next.htm?a=1&amp;faces-redirect=true [/site]" shows evaluateExpression accepts a
			// bare expression or one in #{ }, and that createFacesRedirect joins with ? or &
			// depending on whether a query is already present.
			return (getSession().getId() != null) + " " + getRequest().getParameter("p") + " " + evaluateExpression("param.p") + " "
					+ evaluateExpression("#{1 + 2}") + " " + createFacesRedirect("next.htm") + " " + createFacesRedirect("next.htm?a=1")
					+ " [" + getServletContext().getContextPath() + "]";
		}

		public void onAjax(AjaxBehaviorEvent event) {
			// A missing parameter comes back as null and prints as "null".
			setErrorMessage("item " + findParam(event, "item") + " " + findParam(event, "none"));
			setBackPage("back.htm");
		}

		public String getResult() {
			// The flag is read before and after goToBackPage: the expected "true:item 42
			// null:back.htm:false" shows that setting the message raised it and going back cleared
			// it.
			return isHasError() + ":" + getErrorMessage() + ":" + goToBackPage() + ":" + isHasError();
		}
	}

	private static Server server;
	/**
	 * The cookie manager keeps the session cookie from the GET, so the ajax POST reaches the
	 * session holding the view state.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();

	@BeforeAll
	static void start() throws Exception {
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/test/webapp", "/site");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static String url(String path) {
		return "http://localhost:" + server.getURI().getPort() + "/site" + path;
	}

	private static String get(String path) throws Exception {
		return CLIENT.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void finderGivesAFacesContextOutsideTheFacesServlet() throws Exception {
		assertEquals("index.faces found true", get("/finder?q=found"));
	}

	@Test
	void actionHelpersInAManagedBean() throws Exception {
		String page = get("/action.htm?p=v");
		assertTrue(page.contains("<p id=\"info\">true v v 3 next.htm?faces-redirect=true next.htm?a=1&amp;faces-redirect=true [/site]</p>"), page);

		Matcher state = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(page);
		assertTrue(state.find(), page);
		// These fields mimic a JSF ajax click on form:button that re-renders form:out; the value
		// 42 is not in this body, so it comes from the view.
		String form = "form=form&form%3Abutton=Go&javax.faces.source=form%3Abutton&javax.faces.partial.event=click"
				+ "&javax.faces.partial.execute=form%3Abutton&javax.faces.partial.render=form%3Aout&javax.faces.behavior.event=action"
				+ "&javax.faces.partial.ajax=true&javax.faces.ViewState=" + URLEncoder.encode(state.group(1), StandardCharsets.UTF_8.name());
		// The Faces-Request header marks the POST as a partial ajax request, so the answer is a
		// partial response.
		String answer = CLIENT.send(HttpRequest.newBuilder(URI.create(url("/action.htm")))
				.header("Content-Type", "application/x-www-form-urlencoded").header("Faces-Request", "partial/ajax")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(answer.contains("true:item 42 null:back.htm:false"), answer);
	}
}
