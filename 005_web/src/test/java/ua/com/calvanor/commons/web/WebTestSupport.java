/*
 * Builds one Jetty server and /site context per newContext call and exposes them through the
 * shared server and context fields. Subclasses then add filters or servlets, start the server, and
 * call get or url, which read the port chosen at start. stopServer stops whichever server was
 * built last after each test. A new newContext call replaces both fields, so a test that builds a
 * second context stops the first one itself.
 */
package ua.com.calvanor.commons.web;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterEach;

/**
 * An embedded Jetty with the context path /site, a web root in a temporary folder and an echo servlet behind the filters.
 */
abstract class WebTestSupport {

	/**
	 * Port 0 lets Jetty pick a free port at start, so url and get work only after server.start.
	 */
	protected Server server;
	protected ServletContextHandler context;
	/**
	 * A client from newHttpClient has no cookie handler, so tests that need a cookie send it as a
	 * header.
	 */
	protected final HttpClient client = HttpClient.newHttpClient();

	protected ServletContextHandler newContext() throws IOException {
		server = new Server(0);
		// Sessions are enabled so filters can keep state in a session and send a JSESSIONID
		// cookie.
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/site");
		Path root = Files.createTempDirectory("web-root");
		root.toFile().deleteOnExit();
		context.setResourceBase(root.toString());
		context.addServlet(new ServletHolder(new EchoServlet()), "/*");
		server.setHandler(context);
		return context;
	}

	protected void addFilter(Filter filter, Map<String, String> params) {
		FilterHolder holder = new FilterHolder(filter);
		holder.setInitParameters(params);
		// Only REQUEST dispatches are filtered; forwards and includes inside the server bypass the
		// filter.
		context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
	}

	protected String url(String path) {
		return "http://localhost:" + server.getURI().getPort() + "/site" + path;
	}

	protected HttpResponse<String> get(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url(path)));
		// Headers are passed as name and value pairs; with no pairs the builder is left alone.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@AfterEach
	void stopServer() throws Exception {
		// The field is still null if a test failed before calling newContext.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Answers the request and response encodings and the path it was reached with.
	 */
	static class EchoServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(req.getCharacterEncoding() + "|" + resp.getCharacterEncoding() + "|" + req.getRequestURI());
		}
	}
}
