/*
 * Starts the whole daemon with its Jetty server on a free port and checks it over real HTTP with a
 * client that keeps cookies. Uploads and archived files must give empty replies before login, work
 * after it, and give empty replies again after logout. Properties point every data file into a
 * temporary folder. The finally block stops the server, closes the context and clears the
 * properties, even when an assertion fails.
 */
package com.prirevio.farsuite.login;

import static org.junit.jupiter.api.Assertions.*;

import com.prirevio.daemon.Daemon;
import com.prirevio.webjimbo.YojimboApplication;
import com.prirevio.webjimbo.model.NoteItem;
import com.prirevio.webjimbo.shared.WebjimboConstants;
import com.prirevio.webjimbo.shared.WebjimboId;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class WebAppTest {

	private static final String[] KEYS = { "http.port", "nat.stateFile", "webjimbo.databaseFile", "webjimbo.keychainFile", "stub.defaultsDir", "stub.foldersDir" };

	@TempDir
	Path dir;

	/**
	 * The cookie manager keeps the session cookie, so a login carries over to the requests that
	 * follow.
	 */
	private HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();
	private String base;

	/**
	 * With a null body this sends a GET and the type is ignored. Otherwise it sends a POST with
	 * that content type.
	 */
	private HttpResponse<String> send(String path, String type, String body) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
		if (body != null) b.header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body));
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	private HttpResponse<String> login(String form) throws Exception {
		return send("/login", "application/x-www-form-urlencoded", form);
	}

	private HttpResponse<String> upload(String part) throws Exception {
		// The part name is pasted into Content-Disposition, so an argument like file";
		// filename="x.txt makes a file part named file with filename x.txt. Any other argument
		// makes a plain form field.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"" + part + "\"\r\n\r\nline one\nline two\r\n--XyZ--\r\n";
		return send("/" + WebjimboConstants.IMPORT_ITEM, "multipart/form-data; boundary=XyZ", body);
	}

	// Jobs: login gate (out, in, out), upload, archive file, redirect filter pass-through, through Daemon's server
	@Test
	public void webAppJobs() throws Exception {
		// Port 0 lets the server choose a free port, which is read back from the connector once it
		// has started.
		for (String key : KEYS) System.setProperty(key, key.equals("http.port") ? "0" : dir.resolve(key).toString());
		Path archive = dir.resolve("stub.foldersDir/00363330343b36/1a36372d3c372d2a760b3c2a362c2b3a3c2a");
		Files.createDirectories(archive);
		Files.writeString(archive.resolve("page.html"), "<p>archived</p>");
		// The file one level above the archived page is there to show that a ../ name is refused.
		Files.writeString(archive.getParent().resolve("secret.txt"), "secret");
		AnnotationConfigApplicationContext context = Daemon.createContext();
		Server server = null;
		try {
			server = Daemon.startServer(context);
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String file = "/archiveFile?3f30353c=page.html";
			HttpResponse<String> r = send(file, null, null);
			assertEquals(200, r.statusCode());
			// Before login the archived file answers 200 with an empty body, not an error status.
			assertEquals("", r.body());
			assertEquals("", upload("file\"; filename=\"x.txt").body());
			// Both a wrong password and an empty one must give 403 and leave the file hidden.
			for (String bad : new String[] { "password=wrong", "password=" }) {
				assertEquals(403, login(bad).statusCode());
				assertEquals("", send(file, null, null).body());
			}
			// The test setup accepts this password for the process user.
			r = login("password=letmein");
			assertEquals(200, r.statusCode());
			assertEquals("logged in", r.body());

			r = upload("file\"; filename=\"notes.txt");
			assertEquals(200, r.statusCode());
			// The body is the new id in wrapped form, and unwrapping then wrapping it again must
			// give the body back unchanged.
			String id = WebjimboId.unwrap(r.body());
			assertEquals(WebjimboId.wrap(id), r.body());
			NoteItem note = (NoteItem) YojimboApplication.createInstance().databaseItemWithId(id);
			assertEquals("notes.txt", note.getName());
			assertEquals("line one\nline two", note.getContents());
			r = upload("comment");
			// A part that is not a file gives 500, with the expected text in the body.
			assertEquals(500, r.statusCode());
			assertTrue(r.body().contains("3736793f30353c792c293536383d3c3d"), r.body());

			r = send(file, null, null);
			assertEquals(200, r.statusCode());
			assertEquals("<p>archived</p>", r.body());
			// Both a path that leaves the archive folder and a missing name give 404.
			assertEquals(404, send("/archiveFile?3f30353c=../secret.txt", null, null).statusCode());
			assertEquals(404, send("/archiveFile?3f30353c=missing.html", null, null).statusCode());

			// After logout, both the file and the upload are back to empty replies.
			assertEquals("logged out", login("logout=1").body());
			assertEquals("", send(file, null, null).body());
			assertEquals("", upload("file\"; filename=\"y.txt").body());
		} finally {
			if (server != null) server.stop();
			context.close();
			for (String key : KEYS) System.clearProperty(key);
		}
	}

}
