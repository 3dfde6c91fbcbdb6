/*
 * Starts the site once for the whole class: it recreates the app_order table in PostgreSQL, starts
 * GreenMail, binds the data source in JNDI as jdbc/site and runs src/test/webapp in Jetty. This
 * module's classes are added to the site as a jar. Before each test the table and the mailboxes
 * are emptied. The tests then call the site over HTTP and SOAP and query the database and
 * mailboxes directly. The nested classes are what the tests reach under /app, /ws/orders and the
 * locale-switching page. Their transaction calls decide which rows survive.
 */
package ua.com.calvanor.commons.web.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.faces.context.FacesContext;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.mail.EmailAttachment;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.TransactionStatus;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import ua.com.calvanor.commons.web.app.i18n.I18nUtils;
import ua.com.calvanor.commons.web.app.mail.MailManager;
import ua.com.calvanor.commons.web.app.ws.AbstractWebService;
import ua.com.calvanor.commons.web.faces.FacesContextFinder;

/**
 * The site of src/test/webapp in Jetty with Mojarra, Spring and JAX-WS, on PostgreSQL, with GreenMail as the SMTP server.
 */
class AppTest {

	/**
	 * The connection settings come from the db.url, db.user and db.password system properties,
	 * with a local test database as the default.
	 */
	static final DriverManagerDataSource DATA_SOURCE = new DriverManagerDataSource(
			System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test"),
			System.getProperty("db.user", "postgres"), System.getProperty("db.password", ""));
	/**
	 * Lets the test prepare and check the table from outside the web application.
	 */
	static final JdbcTemplate JDBC = new JdbcTemplate(DATA_SOURCE);

	/** A servlet of the site: transactions, beans, connections and the error handler. */
	public static class AppServlet extends AbstractApplicationHttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			try {
				// Path info is the part after the servlet mapping, so a request to /app/tx gives
				// "/tx".
				if ("/tx".equals(req.getPathInfo())) {
					// Inserts the name inside a transaction, then commits or rolls it back
					// depending on the commit parameter. A rolled-back row must not appear in the
					// table.
					TransactionStatus tx = openTransaction();
					new JdbcTemplate(this.<DataSource>getBean("dataSource")).update("INSERT INTO app_order VALUES (?)", req.getParameter("name"));
					if (Boolean.parseBoolean(req.getParameter("commit"))) {
						commitTransaction(tx);
					} else {
						rollbackTransaction(tx);
					}
					// Prints whether the bean found by type is the same object as the one found by
					// name; the test expects "true".
					resp.getWriter().print(getBean(DataSource.class) == getBean("dataSource"));
				} else if ("/connections".equals(req.getPathInfo())) {
					// Both connections are closed by try-with-resources. The test expects both to
					// report PostgreSQL.
					try (Connection jndi = AbstractApplicationManager.createConnection();
							Connection direct = AbstractApplicationManager.createDirectConnection()) {
						resp.getWriter().print(jndi.getMetaData().getDatabaseProductName() + " " + direct.getMetaData().getDatabaseProductName());
					}
				} else {
					// Any other path builds a FacesContext outside the Faces servlet and hands an
					// exception to the error handler. The default handler forwards, giving 200
					// with the error page. With mode=redirect the override answers 302 to
					// /error.html.
					FacesContext context = FacesContextFinder.getFacesContext(req, resp);
					DefaultJSFErrorHandler handler = "redirect".equals(req.getParameter("mode")) ? new DefaultJSFErrorHandler() {
						@Override
						protected int getRedirectType() {
							return REDIRECT_TYPE__REDIRECT;
						}
					} : new DefaultJSFErrorHandler();
					handler.handleException(context, new IllegalStateException("boom"));
					// The FacesContext made for this request is released here.
					context.release();
				}
			} catch (Exception ex) {
				// doGet may throw only IOException, so every other failure is wrapped in one.
				throw new IOException(ex);
			}
		}
	}

	/** A request bean of the site that switches the locale. */
	public static class LocaleSwitcher {
		public String switchTo(String language) {
			FacesContext context = FacesContext.getCurrentInstance();
			I18nUtils.setCurrentLocale(context, language);
			// Reports the locale three ways: the view root, I18nUtils on the request, and the i18n
			// bean through EL. After switching to en the test expects "en en en".
			return context.getViewRoot().getLocale() + " " + I18nUtils.getCurrentLanguage((HttpServletRequest) context.getExternalContext().getRequest())
					+ " " + context.getApplication().evaluateExpressionGet(context, "#{i18n.currentLanguage}", String.class);
		}
	}

	/** A web service of the site. */
	@WebService(targetNamespace = "urn:orders")
	public static class OrdersService extends AbstractWebService {
		@WebMethod
		public int addOrder(@WebParam(name = "name") String name, @WebParam(name = "commit") boolean commit) {
			TransactionStatus tx = openTransaction();
			JdbcTemplate jdbc = new JdbcTemplate(this.<DataSource>getBean("dataSource"));
			jdbc.update("INSERT INTO app_order VALUES (?)", name);
			if (commit) {
				commitTransaction(tx);
			} else {
				rollbackTransaction(tx);
			}
			// The count is read after the transaction has ended. After a kept servlet row and a
			// committed "ws" row it is 2, and a rolled-back call leaves it at 2.
			return jdbc.queryForObject("SELECT count(*) FROM app_order", Integer.class);
		}
	}

	private static Server server;
	private static GreenMail mail;
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		// The table is dropped and recreated, so every run starts from the same empty schema.
		JDBC.execute("DROP TABLE IF EXISTS app_order; CREATE TABLE app_order (name VARCHAR(50))");
		mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		server = new Server(0);
		// Creating the resource binds DATA_SOURCE under jdbc/site; the instance itself is not
		// kept. It must exist before the web application starts.
		new org.eclipse.jetty.plus.jndi.Resource("jdbc/site", DATA_SOURCE);
		WebAppContext webapp = new WebAppContext("src/test/webapp", "/site");
		// Classes on the test classpath win over the site's own, so the static state the tests
		// read through AbstractApplicationManager and MailManager is the same state the site uses.
		webapp.setParentLoaderPriority(true);
		webapp.setExtraClasspath(jarOfTheLibrary());
		// Annotation scanning is added to the WEB-INF, web.xml and META-INF configuration steps.
		webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new AnnotationConfiguration()});
		server.setHandler(webapp);
		server.start();
	}

	/** The classes of this module as the jar that a site holds in WEB-INF/lib, where JSF looks for its managed beans. */
	private static String jarOfTheLibrary() throws IOException {
		// Relative paths, like src/test/webapp, require the module folder as the working
		// directory.
		Path classes = Paths.get("target/classes");
		File jar = File.createTempFile("commons-app", ".jar");
		jar.deleteOnExit();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			// The cast turns the method reference into an Iterable so for-each can walk the
			// stream. Closing the stream in the try ends the folder walk.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Entry names are relative to target/classes and use forward slashes, as jar
				// entries require on every platform.
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
			}
		}
		return jar.getPath();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		mail.stop();
		// The table is dropped only after the server has stopped.
		JDBC.execute("DROP TABLE app_order");
	}

	@BeforeEach
	void clean() throws Exception {
		JDBC.update("DELETE FROM app_order");
		mail.purgeEmailFromAllMailboxes();
	}

	private static String url(String path) {
		return "http://localhost:" + server.getURI().getPort() + "/site" + path;
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return get(CLIENT, path);
	}

	private static HttpResponse<String> get(HttpClient client, String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String page(String path) throws Exception {
		String body = get(path).body();
		int start = body.indexOf("<p id=\"page\">");
		// 13 is the length of the opening marker. The result is the text up to the next </p>, or
		// the whole body when the marker is missing.
		return start < 0 ? body : body.substring(start + 13, body.indexOf("</p>", start));
	}

	@Test
	void i18nFilterServesThePageOfTheLocale() throws Exception {
		// The /uk/ prefix selects the uk locale while the page itself is found without it; without
		// a prefix the page is served in en.
		assertEquals("uk uk [uk/] /site/uk/ /page.htm /uk/page.htm /site /site/uk", page("/uk/page.htm"));
		assertEquals("en en [] /site/ /page.htm /uk/page.htm /site /site/uk", page("/page.htm"));
		assertEquals("other uk", page("/uk/other.htm"));
		for (int i = 0; i < 10; i++) { // each on a new connection, so that Jetty's threads see new requests
			assertEquals(404, get(HttpClient.newHttpClient(), "/uk/none.htm").statusCode());
		}
		// After the failed lookups, a normal page on a new connection must still answer 200.
		assertEquals(200, get(HttpClient.newHttpClient(), "/page.htm").statusCode());
		String switched = get("/uk/page.htm?to=en").body();
		assertTrue(switched.contains("<p id=\"switch\">en en en</p>"), switched);
	}

	@Test
	void errorHandlerForwardsOrRedirectsToTheErrorPage() throws Exception {
		HttpResponse<String> forwarded = get("/app/fail");
		assertEquals(200, forwarded.statusCode());
		assertTrue(forwarded.body().contains("error page"), forwarded.body());
		HttpResponse<String> redirected = get("/app/fail?mode=redirect");
		assertEquals(302, redirected.statusCode());
		assertEquals(url("/error.html"), redirected.headers().firstValue("Location").get());
	}

	@Test
	void servletAndWebServiceRunTransactionsOfTheContext() throws Exception {
		assertEquals("true", get("/app/tx?name=kept&commit=true").body());
		get("/app/tx?name=dropped&commit=false");
		assertEquals(Collections.singletonList("kept"), JDBC.queryForList("SELECT name FROM app_order", String.class));

		assertTrue(soap("ws", true).contains("<return>2</return>"));
		assertTrue(soap("ws-dropped", false).contains("<return>2</return>"));
		assertEquals(Arrays.asList("kept", "ws"), JDBC.queryForList("SELECT name FROM app_order ORDER BY name", String.class));
	}

	private static String soap(String name, boolean commit) throws Exception {
		String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><o:addOrder xmlns:o=\"urn:orders\">"
				+ "<name>" + name + "</name><commit>" + commit + "</commit></o:addOrder></S:Body></S:Envelope>";
		HttpResponse<String> answer = CLIENT.send(HttpRequest.newBuilder(URI.create(url("/ws/orders")))
				.header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "\"\"")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, answer.statusCode(), answer.body());
		return answer.body();
	}

	@Test
	void managerFormatsConfigConnectionsAndMailReceivers() throws Exception {
		// Currency strings have two decimals: 12.5 becomes "12.50". Counts have three: 1.5 becomes
		// "1.500".
		assertEquals("12.50", AbstractApplicationManager.currencyToString(new BigDecimal("12.5")));
		assertEquals(new BigDecimal("12.5"), AbstractApplicationManager.stringToCurrency("12.5"));
		assertEquals("1.500", AbstractApplicationManager.countToString(new BigDecimal("1.5")));
		// A null number gives the supplied default text.
		assertEquals("-", AbstractApplicationManager.simpleNumberToString(null, "-"));
		assertEquals("05.03.2024", AbstractApplicationManager.dateToString(AbstractApplicationManager.stringToDate("05.03.2024")));
		assertEquals("05.03.2024 10:20:30",
				AbstractApplicationManager.timestampToString(AbstractApplicationManager.stringToTimestamp("05.03.2024 10:20:30")));
		// A blank string parses to a null date.
		assertEquals(null, AbstractApplicationManager.stringToDate(" "));

		assertEquals("support@example.com", AbstractApplicationManager.getConfig().getString("site.supportEmail"));
		assertEquals("http://shop.example.com", AbstractApplicationManager.getSiteURL());
		assertEquals("PostgreSQL PostgreSQL", get("/app/connections").body());

		// The class is abstract but has nothing to override, so an empty anonymous subclass is
		// enough.
		AbstractApplicationManager manager = new AbstractApplicationManager() { };
		// The configured key yields two addresses; comparing as sets ignores their order.
		assertEquals(new HashSet<String>(Arrays.asList("a@example.com", "b@example.com")), manager.getMailReceivers("site.watchers.mail"));
		manager.sendMails(manager.getMailReceivers("site.watchers.mail"), "order", map("NUMBER", 5));
		// One mail per receiver, so two messages arrive, with the subject filled from the NUMBER
		// parameter.
		assertEquals(2, mail.getReceivedMessages().length);
		assertEquals("Order 5", mail.getReceivedMessagesForDomain("a@example.com")[0].getSubject());
	}

	@Test
	void mailManagerFillsTheTemplatesAndSends() throws Exception {
		MailManager.getInstance().sendMail("order", new InternetAddress("bob@example.com", "Bob"), map("NUMBER", 17));
		MimeMessage order = mail.getReceivedMessages()[0];
		assertEquals("Order 17", order.getSubject());
		assertEquals("shop@example.com", ((InternetAddress) order.getFrom()[0]).getAddress());
		String html = GreenMailUtil.getBody(order);
		assertTrue(html.contains("Dear bob@example.com, order 17 at http://shop.example.com is ready."), html);
		// Accepts the src attribute whether the HTML part is quoted-printable, where = is written
		// as =3D, or plain.
		assertTrue(html.contains("src=3D\"http://shop.example.com/logo.png\"") || html.contains("src=\"http://shop.example.com/logo.png\""), html);
		assertTrue(html.contains("support@example.com"), html);

		mail.purgeEmailFromAllMailboxes();
		File file = File.createTempFile("attachment", ".txt");
		Files.write(file.toPath(), "attached".getBytes(StandardCharsets.UTF_8));
		EmailAttachment attachment = new EmailAttachment();
		attachment.setPath(file.getPath());
		attachment.setName("report.txt");
		List<InternetAddress> cc = new java.util.ArrayList<InternetAddress>(Arrays.asList(
				new InternetAddress("first@example.com"), new InternetAddress("second@example.com")));
		// With no receiver given, the test expects the first address of the copy list as To and
		// the rest as Cc. The note template yields a text part followed by the attachment.
		MailManager.getInstance().sendMail(null, "note", null, cc, map("TEXT", "hi", MailManager.MAIL_PARAM__SITE_URL, "http://other"),
				Collections.singletonList(attachment));
		MimeMessage note = mail.getReceivedMessagesForDomain("first@example.com")[0];
		assertEquals("first@example.com", ((InternetAddress) note.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertEquals("second@example.com", ((InternetAddress) note.getRecipients(Message.RecipientType.CC)[0]).getAddress());
		MimeMultipart parts = (MimeMultipart) note.getContent();
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("Plain note: hi"));
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
	}

	/**
	 * Reads arguments as name and value pairs; an odd count makes the last name index past the end
	 * of the array.
	 */
	private static Map<String, Object> map(Object... namesAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return map;
	}
}
