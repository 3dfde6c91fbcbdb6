/*
 * Runs the sitemap generator, the data-receiving servlet and the NetUtils and HtmlUtils helpers on
 * contexts built by WebTestSupport. Receiver picks its behaviour from the uploaded bytes: a zip is
 * unpacked, "fail" throws, and "slow" waits on the shared RELEASE latch. The static lastUpdated
 * field and the file it points to let the test thread see which upload the servlet thread is
 * handling. That is how the test holds one upload open while it sends a second one.
 * Receiver.unzipDir must be set before the servlet handles a zip.
 */
package ua.com.calvanor.commons.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.web.exchange.AbstractReceiveSingleDataServlet;
import ua.com.calvanor.commons.web.exchange.DataExchangeException;
import ua.com.calvanor.commons.web.utils.HtmlUtils;
import ua.com.calvanor.commons.web.utils.NetUtils;

class ServletsTest extends WebTestSupport {

	public static class Sitemap extends AbstractSitemapGeneratorServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected List<PageDescriptor> getPages(HttpServletRequest request, HttpServletResponse response) {
			// Only the first page is built by createPageDescriptor. The test expects it to get
			// today's lastmod, changefreq daily and priority 0.8. The second page's priority 0.25
			// is printed as 0.3, and the & in the third is escaped as &amp;.
			return Arrays.asList(createPageDescriptor(NetUtils.getSiteAddress(request) + "index.htm"),
					new PageDescriptor("http://site/a").priority(0.25).changefreq(PageDescriptor.CHANGEFREQ__NEVER),
					new PageDescriptor("http://site/b?x=1&y=2"));
		}
	}

	/**
	 * One count, released once. A CountDownLatch stays open after reaching zero, so any later
	 * "slow" upload would not wait.
	 */
	static final CountDownLatch RELEASE = new CountDownLatch(1);
	/**
	 * Volatile because the Jetty request thread writes it while the test thread polls it.
	 */
	static volatile String lastUpdated;

	public static class Receiver extends AbstractReceiveSingleDataServlet {
		private static final long serialVersionUID = 1L;
		/**
		 * Static so the test can set it before the servlet exists. getTempDirForUnzipData calls
		 * toString on it, so it must not be null when a zip arrives.
		 */
		static Path unzipDir;

		@Override
		protected void updateData(String dataFilePath) throws DataExchangeException {
			try {
				byte[] data = Files.readAllBytes(new File(dataFilePath).toPath());
				// Set before branching, so failing and slow uploads are recorded too.
				lastUpdated = dataFilePath;
				// The first two bytes of a zip file are P and K.
				if (data[0] == 'P' && data[1] == 'K') {
					unzipStreamIntoTempDir(new FileInputStream(dataFilePath));
				} else if ("fail".equals(new String(data, StandardCharsets.UTF_8))) {
					throw new DataExchangeException("Bad data");
				} else if ("slow".equals(new String(data, StandardCharsets.UTF_8))) {
					// The result of await is ignored, so after 10 seconds without a release the
					// upload ends as a success.
					RELEASE.await(10, TimeUnit.SECONDS);
				}
			} catch (IOException | InterruptedException ex) {
				// Read and interrupt failures both reach the base class as DataExchangeException,
				// like the "fail" case.
				throw new DataExchangeException("Can not read", ex);
			}
		}

		@Override
		protected Logger getLogger() {
			return LoggerFactory.getLogger(Receiver.class);
		}

		@Override
		protected String getReceivedDataFileName() {
			return "data.bin";
		}

		@Override
		protected String getTempDataDir() {
			return "/WEB-INF/tmp";
		}

		@Override
		protected String getDataDir() {
			return "/WEB-INF/data";
		}

		@Override
		protected String getTempDirForUnzipData() {
			return unzipDir.toString();
		}
	}

	/** Answers the addresses NetUtils makes of the request. */
	public static class Addresses extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(NetUtils.getServerAddress(req) + " " + NetUtils.getSiteAddress(req) + " " + NetUtils.getPageAddress(req));
		}
	}

	/**
	 * Sends the whole byte array as a POST body of known length.
	 */
	private HttpResponse<String> post(String path, byte[] body) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void sitemapListsThePagesOfTheSubclass() throws Exception {
		newContext().addServlet(new ServletHolder(new Sitemap()), "/sitemap.xml");
		server.start();
		String xml = get("/sitemap.xml").body();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(xml.contains("<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">"));
		assertTrue(xml.contains("<url><loc>" + url("/index.htm") + "</loc><lastmod>" + today
				+ "</lastmod><changefreq>daily</changefreq><priority>0.8</priority></url>"), xml);
		assertTrue(xml.contains("<url><loc>http://site/a</loc><changefreq>never</changefreq><priority>0.3</priority></url>"), xml);
		assertTrue(xml.contains("<url><loc>http://site/b?x=1&amp;y=2</loc></url>"), xml);
	}

	@Test
	void receivedDataIsStoredAndLoaded() throws Exception {
		Receiver.unzipDir = Files.createTempDirectory("unzip");
		newContext().addServlet(new ServletHolder(new Receiver()), "/receive");
		server.start();

		HttpResponse<String> done = post("/receive", "<data/>".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, done.statusCode());
		assertTrue(done.body().contains("<status>DONE</status>"), done.body());
		assertEquals(new File(context.getServletContext().getRealPath("/WEB-INF/data"), "data.bin").getAbsolutePath(), lastUpdated);
		assertEquals("<data/>", new String(Files.readAllBytes(new File(lastUpdated).toPath()), StandardCharsets.UTF_8));

		// A body published from an InputStream has no length known in advance, so the servlet must
		// store uploads without relying on Content-Length.
		HttpResponse<String> chunked = client.send(HttpRequest.newBuilder(URI.create(url("/receive"))).POST(HttpRequest.BodyPublishers
				.ofInputStream(() -> new ByteArrayInputStream("<chunked/>".getBytes(StandardCharsets.UTF_8)))).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, chunked.statusCode());
		// The stored file is read back, because lastUpdated always names the same data.bin.
		assertEquals("<chunked/>", readIfExists(lastUpdated));

		HttpResponse<String> fail = post("/receive", "fail".getBytes(StandardCharsets.UTF_8));
		assertEquals(500, fail.statusCode());
		// A DataExchangeException yields 500 with FAIL, the exception message and a trace.
		assertTrue(fail.body().contains("<status>FAIL</status><message>Bad data</message><trace>"), fail.body());

		// A separate client sends asynchronously, so this request stays open while the test goes
		// on.
		CompletableFuture<HttpResponse<String>> slow = java.net.http.HttpClient.newHttpClient().sendAsync(HttpRequest.newBuilder(URI.create(url("/receive")))
				.POST(HttpRequest.BodyPublishers.ofString("slow")).build(), HttpResponse.BodyHandlers.ofString());
		// Polls every 20 ms for at most 250 rounds, about 5 seconds, until the stored file holds
		// "slow". At that point the servlet is inside updateData.
		for (int i = 0; i < 250 && !"slow".equals(readIfExists(lastUpdated)); i++) {
			Thread.sleep(20);
		}
		HttpResponse<String> busy = post("/receive", "more".getBytes(StandardCharsets.UTF_8));
		// Released before the assertions, so the slow upload finishes even if they fail.
		RELEASE.countDown();
		// A second upload while one is still being handled gets 400 with BUSY.
		assertEquals(400, busy.statusCode());
		assertTrue(busy.body().contains("<status>BUSY</status>"), busy.body());
		assertEquals(200, slow.get(10, TimeUnit.SECONDS).statusCode());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("inner/b.txt"));
			out.write("b".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write("e".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post("/receive", zip.toByteArray()).statusCode());
		assertEquals("b", readIfExists(Receiver.unzipDir.resolve("inner/b.txt").toString()));
		assertFalse(Receiver.unzipDir.resolveSibling("evil.txt").toFile().exists());
	}

	private static String readIfExists(String path) throws IOException {
		// Returns null for a null path or a missing file, so polling can start before any upload
		// has been stored.
		return path != null && new File(path).exists() ? new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8) : null;
	}

	@Test
	void htmlAndNetHelpers() throws Exception {
		newContext().addServlet(new ServletHolder(new Addresses()), "/addresses");
		server.start();
		// The local variable hides the field, so the port is read through this.server.
		String server = "http://localhost:" + this.server.getURI().getPort();
		// The server address has no path; the site address adds the context path and a trailing
		// slash; the page address is the full request path.
		assertEquals(server + " " + server + "/site/ " + server + "/site/addresses", get("/addresses").body());

		// Markup holding only a non-breaking space, a break and whitespace counts as empty.
		assertTrue(HtmlUtils.isEmpty("<p>&nbsp;</p><br/> "));
		assertFalse(HtmlUtils.isEmpty("<p>text</p>"));
		assertEquals("privit-svite-2024", HtmlUtils.makePageName("Привіт,  Світе 2024!"));
		// The replace makes "sch" and "shh" transliterations of the same letter pass alike.
		assertEquals("shhuka", HtmlUtils.translitPageName("щука").replace("sch", "shh"));
		// Only relative src values get the site prefix; an absolute address is left as it is.
		assertEquals("<img src=\"http://site/a.png\"> <img src=\"http://other/b.png\"> <img src=\"http://site/c.png\">",
				HtmlUtils.replaceImageSrcToCurrent("<img src=\"/a.png\"> <img src=\"http://other/b.png\"> <img src=\"/c.png\">", "http://site"));
		// Trimming and collapsing whitespace make the check require only the two words, in order
		// and separated.
		assertEquals("a b", HtmlUtils.removeHtmlTags("<b>a</b><i>b</i>").trim().replaceAll("\\s+", " "));
	}
}
