/*
 * Starts a Jetty server whose one servlet context runs XSSSecurityFilter ahead of both servlets,
 * so a request to /echo passes through the filter first. Echo prints the q parameter as the
 * servlet sees it, and XssError answers with a fixed rejection line.
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import tw.jalvelio.reindeer.websec.XSSSecurityFilter;

/**
 * XSSSecurityFilter on /* of an embedded Jetty at localhost:8080 (or the port given): /echo echoes
 * parameter q, and /xss-error, the shipped error URL, answers a caught request.
 */
public class XssFilterExample {

	public static class Echo extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().println("q = " + req.getParameter("q"));
		}
	}

	public static class XssError extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().println("Rejected: the request carries a script.");
		}
	}

	public static void main(String[] args) throws Exception {
		// Binds to the loopback name only; the optional first argument is the port and must parse
		// as an int.
		Server server = new Server(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080));
		ServletContextHandler context = new ServletContextHandler();
		// Only direct client requests go through the filter, not forwards or includes made inside
		// the server.
		context.addFilter(XSSSecurityFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(Echo.class, "/echo");
		context.addServlet(XssError.class, "/xss-error");
		server.setHandler(context);
		server.start();
		// join blocks the main thread until the server stops.
		server.join();
	}
}
