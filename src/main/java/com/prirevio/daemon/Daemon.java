/*
 * Builds the Spring context from the registered and scanned com.prirevio components, starts Jetty
 * with filters and servlets taken from that context as beans, then asks the NatTraverser bean to
 * map ports and save the mapping before blocking on the server. createContext must run first,
 * since startServer and main look up every component they use from its context. saveState asks
 * NatStore to write its fields to its file and only logs a failure.
 */
package com.prirevio.daemon;

import com.prirevio.farsuite.login.AuthFilter;
import com.prirevio.webjimbo.DatabaseGateway;
import com.prirevio.webjimbo.servlet.ArchiveFileServlet;
import com.prirevio.webjimbo.servlet.ArchiveRedirectFilter;
import com.prirevio.webjimbo.servlet.LoginServlet;
import com.prirevio.webjimbo.servlet.UploadServlet;
import com.prirevio.webjimbo.shared.WebjimboConstants;

import java.io.IOException;
import java.util.EnumSet;

import javax.inject.Inject;
import javax.servlet.DispatcherType;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextListener;

/**
 * The program: builds the components, serves the web app, maps the web server's port on the router and keeps the
 * state that a later start reads back.
 */
@Component
public class Daemon {

	/** The path ArchiveFileServlet serves. */
	public static final String ARCHIVE_FILE_PATH = "/archiveFile";

	private static Logger logger = Logger.getLogger(Daemon.class);

	@Inject
	NatStore natStore;

	/**
	 * Writes the state kept between starts.
	 */
	public void saveState() {
		try {
			natStore.save();
		} catch (IOException ex) {
			// A failed write is logged and swallowed, so callers go on regardless.
			logger.error("saving the state failed", ex);
		}
	}

	/**
	 * @return the components of the program, with their dependencies injected and initialised
	 */
	public static AnnotationConfigApplicationContext createContext() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.register(DatabaseGateway.class, AuthFilter.class, ArchiveRedirectFilter.class, UploadServlet.class,
				ArchiveFileServlet.class);
		// Scanning adds the @Component classes under com.prirevio, and refresh then creates the
		// beans and runs their @PostConstruct methods, such as NatStore.load, so a failure there
		// surfaces from this call.
		context.scan("com.prirevio");
		context.refresh();
		return context;
	}

	/**
	 * Starts the web server on the port of the settings, with the filters and servlets of the context.
	 */
	public static Server startServer(ApplicationContext context) throws Exception {
		Server server = new Server(context.getBean(Settings.class).getPort());
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Binds each request to its thread, which RequestContextHolder, and so RequestProvider,
		// relies on.
		handler.addEventListener(new RequestContextListener());
		EnumSet<DispatcherType> requests = EnumSet.of(DispatcherType.REQUEST);
		// Both filters match every path on plain requests only and run in the order they were
		// added, AuthFilter first.
		handler.addFilter(new FilterHolder(context.getBean(AuthFilter.class)), "/*", requests);
		handler.addFilter(new FilterHolder(context.getBean(ArchiveRedirectFilter.class)), "/*", requests);
		handler.addServlet(new ServletHolder(context.getBean(UploadServlet.class)), "/" + WebjimboConstants.IMPORT_ITEM);
		handler.addServlet(new ServletHolder(context.getBean(ArchiveFileServlet.class)), ARCHIVE_FILE_PATH);
		handler.addServlet(new ServletHolder(context.getBean(LoginServlet.class)), LoginServlet.PATH);
		server.setHandler(handler);
		// Registers a JVM shutdown hook that stops the server.
		server.setStopAtShutdown(true);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		AnnotationConfigApplicationContext context = createContext();
		Server server = startServer(context);
		logger.info("serving on port " + context.getBean(Settings.class).getPort());
		NatTraverser natTraverser = context.getBean(NatTraverser.class);
		try {
			// saveMapping runs only if mapPorts returned normally, and a RuntimeException from
			// either is logged while the server keeps serving.
			natTraverser.mapPorts();
			natTraverser.saveMapping(true);
		} catch (RuntimeException ex) {
			logger.warn("port mapping failed: " + ex.getMessage());
		}
		logger.info("port mapping status: " + natTraverser.getStatusMessage());
		// Blocks the main thread until the server stops.
		server.join();
	}

}
