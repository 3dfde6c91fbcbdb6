/*
 * Starts an embedded Jetty server on the test web application and, through one real HTTP request,
 * checks that a page using a set tag and a string-to-integer conversion renders the expected
 * greeting, number and blank paragraphs.
 */
package ua.com.calvanor.commons.web.facelets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;

class FaceletsTest {

	@Test
	void setTagAndStringToIntegerWorkOnAPage() throws Exception {
		// Port 0 lets the system choose a free port, which the request later reads back from
		// getURI.
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/test/webapp", "/");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		try {
			String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
					URI.create("http://localhost:" + server.getURI().getPort() + "/set.htm?name=Kyiv")).build(),
					HttpResponse.BodyHandlers.ofString()).body();
			assertTrue(page.contains("<p id=\"greeting\">Hello, Kyiv</p>"), page);
			assertTrue(page.contains("<p id=\"number\">43</p>"), page);
			assertTrue(page.contains("<p id=\"blank\">[]</p>"), page);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
