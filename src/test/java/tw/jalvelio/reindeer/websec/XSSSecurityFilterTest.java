/*
 * Starts an embedded Jetty server on a free local port, with XSSSecurityFilter in front of an echo
 * servlet and an error servlet. Each test sends GET requests carrying values of parameter q, then
 * checks the replies and what the filter logged. start points the xss.security.file setting at one
 * rules file only while the server starts, then sets it back. A handler attached before each test
 * and removed after it collects LogHelper's log messages. A caught request gets the error
 * servlet's reply, caught; a request let through gets the echo of its cleaned values.
 */
package tw.jalvelio.reindeer.websec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.ixvito.exception.TWException;
import tw.jalvelio.reindeer.config.TestSettings;
import tw.tool.helper.LogHelper;

public class XSSSecurityFilterTest {

	/**
	 * Filled by handler, and cleared by tests that need to check only later requests.
	 */
	private final List<String> log = new ArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}
		public void flush() {
		}
		public void close() {
		}
	};
	/** Held, so that LogHelper's logger is this one and not collected before LogHelper loads. */
	private final Logger logger = Logger.getLogger(LogHelper.class.getName());
	private Server server;

	/** Echoes parameter q as getParameter gives it, then as getParameterValues does. */
	public static class Echo extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The bar divides the first value from all values, so a reply shows whether both
			// getters return the same cleaned text.
			resp.getWriter().print(req.getParameter("q") + "|" + String.join(",", req.getParameterValues("q")));
		}
	}

	@Before
	public void listen() {
		logger.addHandler(handler);
	}

	@After
	public void stop() throws Exception {
		logger.removeHandler(handler);
		// server is set before start can fail, so this also stops a server whose filter did not
		// start.
		if (server != null) {
			server.stop();
		}
	}

	private void start(String settingsFile) throws Exception {
		String old = TestSettings.set("xss.security.file", settingsFile);
		try {
			// Port 0 lets the system pick a free port, which get reads back from the connector.
			server = new Server(new InetSocketAddress("127.0.0.1", 0));
			ServletContextHandler context = new ServletContextHandler();
			context.addFilter(XSSSecurityFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
			context.addServlet(Echo.class, "/echo");
			context.addServlet(Echo.class, "/open");
			context.addServlet(new ServletHolder(new HttpServlet() {
				private static final long serialVersionUID = 1L;

				protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
					resp.getWriter().print("caught");
				}
			}), "/xss-error");
			server.setHandler(context);
			server.start();
		} finally {
			// Restoring the key in finally keeps the shared properties file unchanged for other
			// tests, even when the server fails to start.
			TestSettings.set("xss.security.file", old);
		}
	}

	private String get(String path, String... values) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String value : values) {
			query.append(query.length() == 0 ? "?" : "&").append("q=").append(URLEncoder.encode(value, "UTF-8"));
		}
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path + query).openConnection();
		try (InputStream in = con.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// Delimiting on the start of input makes next return the whole body at once; an empty
			// body gives an empty string.
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	private boolean logged(String text) {
		for (String message : log) {
			if (message.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void caughtRequestsGoToTheErrorUrlAndCleanOnesAreCleaned() throws Exception {
		start("xss_security_config.xml");
		assertEquals("caught", get("/echo", "<script>alert(1)</script>"));
		assertTrue(logged("Abnormal access information below"));
		// The log shows the request's query as sent, still URL-encoded.
		assertTrue(logged("q=%3Cscript%3E"));
		// One bad value among several is enough to catch the whole request.
		assertEquals("caught", get("/echo", "fine", "javascript:alert(1)"));
		assertEquals("caught", get("/echo", "x\" onmouseover=\"alert(1)"));
		// Clean requests pass with <, >, ' and " removed: <a>'b' becomes ab, and "2 > 1" becomes 2
		// 1 with both spaces kept.
		assertEquals("ab|ab,2  1", get("/echo", "<a>'b'", "\"2 > 1\""));
		server.stop();
		// Stopping the server must clear the static XSSSecurityManager.REGEX.
		assertNull(XSSSecurityManager.REGEX);
	}

	@Test
	public void chainOffPassesOnAndExcludedPathsAreNotChecked() throws Exception {
		start("xss_test_config.xml");
		// With these rules a caught request is logged, yet it is passed on with its value cleaned.
		assertEquals("scriptx/script|scriptx/script", get("/echo", "<script>x</script>"));
		assertTrue(logged("Abnormal access information below"));
		log.clear();
		// On the excluded /open path nothing is logged, though the echoed value is still cleaned.
		assertEquals("scriptx/script|scriptx/script", get("/open", "<script>x</script>"));
		assertFalse(logged("Abnormal access information below"));
	}

	@Test
	public void missingSettingsFileIsLoggedAndTheFilterDoesNotStart() throws Exception {
		try {
			start("no_such_xss_config.xml");
			fail("started without its rules");
		} catch (TWException expected) {
		}
		// The missing file's name must appear in the log.
		assertTrue(logged("no_such_xss_config.xml"));
	}
}
