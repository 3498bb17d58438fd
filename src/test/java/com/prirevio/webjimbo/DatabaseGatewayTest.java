/*
 * Tests DatabaseGateway through the daemon's Spring context, with the item database, keychain,
 * defaults and folders all placed in a temporary folder. Gateway calls go through get or run,
 * which bind a proxy HttpServletRequest for the length of one call, so anything the gateway keeps
 * on the request lasts only that long. Items are created through the gateway or imported through
 * YojimboApplication and then read back with loadItem. Calls that reach SQL not covered here are
 * only checked to open the SQLite file and fail with an SQLite error.
 */
package com.prirevio.webjimbo;

import static org.junit.jupiter.api.Assertions.*;

import com.prirevio.daemon.Daemon;
import com.prirevio.daemon.Settings;
import com.prirevio.keychain.Keychain;
import com.prirevio.scripting.bridge.PackageResolver;
import com.prirevio.webjimbo.model.*;
import com.prirevio.webjimbo.shared.KeychainLockedException;
import com.prirevio.webjimbo.shared.ServerPreferences;
import com.prirevio.webjimbo.shared.YojimboService;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class DatabaseGatewayTest {

	/**
	 * start sets the first five keys, and tests set stub.databaseVersion themselves. stop clears
	 * all six.
	 */
	static final String[] KEYS = {"webjimbo.databaseFile", "webjimbo.keychainFile", "stub.defaultsDir", "stub.foldersDir",
			"nat.stateFile", "stub.databaseVersion"};

	@TempDir
	File dir;
	File db;
	AnnotationConfigApplicationContext context;
	DatabaseGateway gateway;
	/**
	 * The marker is unique per test instance, so searches for it match only the items this test
	 * made.
	 */
	final String m = "q" + System.nanoTime();

	/**
	 * It works like Runnable, except that it may throw checked exceptions.
	 */
	interface Job {
		void run() throws Exception;
	}

	@BeforeEach
	void start() {
		db = new File(dir, "items.sqlite");
		System.setProperty(KEYS[0], db.getPath());
		// The indices 1 to 4 cover the keychain file, the defaults and folders paths and
		// nat.stateFile. The database version is left unset.
		for (int i = 1; i < 5; i++) {
			System.setProperty(KEYS[i], new File(dir, KEYS[i]).getPath());
		}
		context = Daemon.createContext();
		gateway = context.getBean(DatabaseGateway.class);
	}

	@AfterEach
	void stop() {
		context.close();
		for (String key : KEYS) {
			System.clearProperty(key);
		}
	}

	static <T> T get(Callable<T> job) throws Exception {
		Map<Object, Object> attributes = new HashMap<>();
		// The proxy stores and returns attributes from a map, so anything cached on the request is
		// seen again within the same job. Every other method returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (p, method, args) -> method.getName().equals("setAttribute")
						? attributes.put(args[0], args[1]) : method.getName().equals("getAttribute") ? attributes.get(args[0]) : null);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		try {
			return job.call();
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
	}

	static void run(Job job) throws Exception {
		get(() -> {
			job.run();
			return null;
		});
	}

	<T extends DatabaseItem> T create(T item, String name, String comments, String... tags) throws Exception {
		item.setName(name);
		item.setComments(comments);
		item.setTagNames(new ArrayList<>(List.of(tags)));
		// createItem must return true and write the new id into the item that was passed in.
		assertTrue(get(() -> gateway.createItem(item)));
		assertNotNull(item.getId());
		return item;
	}

	NoteItem note(String name, String... tags) throws Exception {
		NoteItem note = new NoteItem();
		// Empty contents are what createsEmptyNote relies on.
		note.setContents("");
		return create(note, name, "", tags);
	}

	BookmarkItem bookmark(String name, String comments) throws Exception {
		BookmarkItem bookmark = new BookmarkItem();
		bookmark.setLocation("http://example.org/" + name);
		return create(bookmark, name, comments);
	}

	DatabaseItem load(String id) throws Exception {
		return get(() -> gateway.loadItem(id, null, null));
	}

	String importFile(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		// The import goes through the application rather than the gateway, and returns the new
		// item's id.
		return YojimboApplication.createInstance().importItem(file, new PackageResolver(DatabaseItem.class.getPackage()));
	}

	void assertFailsAtDatabase(Job job) {
		// The database file must not exist before the call and must exist after it. This shows the
		// call opened SQLite before failing with an SQLite error.
		assertFalse(db.exists());
		SQLException ex = assertThrows(SQLException.class, () -> run(job));
		assertTrue(ex instanceof org.sqlite.SQLiteException, ex.toString());
		assertTrue(db.exists());
	}

	static List<String> names(SearchResult result) {
		return result.getItems().stream().map(DatabaseItem::getName).collect(Collectors.toList());
	}

	@Test // job: load a note for viewing
	void loadsNote() throws Exception {
		NoteItem loaded = (NoteItem) load(importFile(m + ".txt", "first line"));
		assertEquals(List.of(m + ".txt", "first line"), List.of(loaded.getName(), loaded.getContents()));
		// The note's extension is set on load, not by the import.
		assertEquals("2d212d", loaded.getFileExtension());
		assertFalse(loaded.isReadOnly());
	}

	@Test // job: create an item; the new id and stored values are copied into the item passed
	void createsSerialNumber() throws Exception {
		SerialNumberItem serial = new SerialNumberItem();
		serial.setSerialNumber("S-1");
		serial.setOwnerName("Ann");
		serial.setEmailAddress("ann@example.org");
		serial.setOrganization("Org");
		create(serial, m, "note", "t1");
		SerialNumberItem loaded = (SerialNumberItem) load(serial.getId());
		assertEquals(List.of(m, "note", "S-1", "Ann", "ann@example.org", "Org", List.of("t1")), List.of(loaded.getName(),
				loaded.getComments(), loaded.getSerialNumber(), loaded.getOwnerName(), loaded.getEmailAddress(),
				loaded.getOrganization(), loaded.getTagNames()));
	}

	@Test // job: update an item
	void updatesBookmark() throws Exception {
		BookmarkItem bookmark = bookmark(m, "old");
		bookmark.setName(m + "-new");
		bookmark.setLocation("http://example.org/new");
		bookmark.setComments("new");
		bookmark.setTagNames(new ArrayList<>(List.of("t2")));
		run(() -> gateway.updateItem(bookmark, false));
		BookmarkItem loaded = (BookmarkItem) load(bookmark.getId());
		assertEquals(List.of(m + "-new", "http://example.org/new", "new", List.of("t2")),
				List.of(loaded.getName(), loaded.getLocation(), loaded.getComments(), loaded.getTagNames()));
	}

	@Test // rule: a note's contents are stored only when the text field is updated
	void updatesNoteContentsOnlyWhenAsked() throws Exception {
		// Loading the note first gives it an id and its stored contents, "old".
		NoteItem note = (NoteItem) load(importFile(m + ".txt", "old"));
		note.setContents("new");
		// Updating with false leaves the stored contents "old". Only true writes "new", and the
		// export then reads that back.
		run(() -> gateway.updateItem(note, false));
		assertEquals("old", ((NoteItem) load(note.getId())).getContents());
		run(() -> gateway.updateItem(note, true));
		assertEquals("new", ((NoteItem) load(note.getId())).getContents());
		File out = new File(dir, "out.txt");
		run(() -> gateway.exportItem(note.getId(), out));
		assertEquals("new", Files.readString(out.toPath()));
	}

	@Test // rule: a note with empty contents is created without a contents file and loads empty
	void createsEmptyNote() throws Exception {
		// A note created with empty contents must load as an empty string, not null, and still get
		// the text extension.
		NoteItem loaded = (NoteItem) load(note(m).getId());
		assertEquals("", loaded.getContents());
		assertEquals("2d212d", loaded.getFileExtension());
	}

	@Test // job: search matches the text where the by value says, ignoring case
	void searchesByField() throws Exception {
		// The four items each hold the marker in a different place: the name, the comments, the
		// contents and a tag.
		note(m + "-name");
		bookmark("b", "about " + m);
		importFile("c.txt", "has " + m);
		note("d", m);
		for (String[] by : new String[][] {{YojimboService.SEARCH_NAME, m + "-name"}, {YojimboService.SEARCH_COMMENTS, "b"},
				{YojimboService.SEARCH_CONTENTS, "c.txt"}, {YojimboService.SEARCH_TAG, "d"}}) {
			// The marker is upper-cased to show that case is ignored. Each field search must find
			// exactly one item, with a total count of 1.
			SearchResult result = get(() -> gateway.search(m.toUpperCase(), null, null, by[0], true, 0, 10));
			assertEquals(List.of(by[1]), names(result), by[0]);
			assertEquals(1, result.getTotalCount());
		}
		SearchResult all = get(() -> gateway.search(m, null, null, null, true, 0, 10));
		// A null by value searches every field, and results come in ascending name order. Because
		// the marker starts with q, b, c.txt and d come before it.
		assertEquals(List.of("b", "c.txt", "d", m + "-name"), names(all));
	}

	@Test // rules: search sorts by the named column either way, pages from 0, and keeps a collection's items
	void searchSortsPagesAndFilters() throws Exception {
		bookmark(m + "b", "3");
		BookmarkItem a = bookmark(m + "a", "1");
		BookmarkItem c = bookmark(m + "C", "2");
		// The names end in b, a and C. The ascending order a, b, C shows that the sort ignores
		// case, since a binary order would put C first.
		assertEquals(List.of(m + "a", m + "b"), names(get(() -> gateway.search(m, null, null, null, true, 0, 2))));
		// Page 1 with size 2 holds the third item, while the total count still covers all 3.
		SearchResult second = get(() -> gateway.search(m, null, null, null, true, 1, 2));
		assertEquals(List.of(m + "C"), names(second));
		assertEquals(3, second.getTotalCount());
		// Page 5 is past the end and gives an empty list.
		assertEquals(List.of(), names(get(() -> gateway.search(m, null, null, null, true, 5, 2))));
		assertEquals(List.of(m + "C", m + "b", m + "a"), names(get(() -> gateway.search(m, null, null, null, false, 0, 9))));
		// Sorting by comments follows the values 1, 2 and 3, giving a, C, b.
		assertEquals(List.of(m + "a", m + "C", m + "b"), names(get(() -> gateway.search(m, null, "comments", null, true, 0, 9))));
		Collection collection = new FolderCollection();
		collection.setItemIds(new ArrayList<>(List.of(c.getId(), a.getId())));
		// The collection restricts results to its two ids. They come back in name order, not in
		// the order the ids were listed.
		SearchResult kept = get(() -> gateway.search(m, collection, null, null, true, 0, 9));
		assertEquals(List.of(m + "a", m + "C"), names(kept));
		assertEquals(2, kept.getTotalCount());
	}

	@Test // rule: loadItem prepares every kind; an image reaches the database and fails at its hidden SQL
	void loadsEveryKind() throws Exception {
		assertInstanceOf(BookmarkItem.class, load(bookmark(m, "").getId()));
		assertInstanceOf(SerialNumberItem.class, load(create(new SerialNumberItem(), m, "").getId()));
		WebArchiveItem archive = new WebArchiveItem();
		archive.setSourceURL("http://example.org/a.html");
		assertEquals("http://example.org/a.html", ((WebArchiveItem) load(create(archive, m, "").getId())).getSourceURL());
		// The PDF is imported through the application, and its name is the file name.
		assertEquals("doc.pdf", assertInstanceOf(PdfArchiveItem.class, load(importFile("doc.pdf", "%PDF"))).getName());
		String image = importFile("pic.png", "PNG");
		// The image is imported, but loading it must fail at SQLite.
		assertFailsAtDatabase(() -> load(image));
	}

	@Test // job: list collections gets as far as the database's hidden SQL
	void listsCollections() {
		assertFailsAtDatabase(() -> gateway.listCollections());
	}

	@Test // job: a collection's icon is read from the database's hidden SQL
	void loadsCollectionIcon() {
		assertFailsAtDatabase(() -> gateway.loadCollectionIcon("collection-0"));
	}

	@Test // job: list labels
	void listsLabels() throws Exception {
		List<Label> labels = get(() -> gateway.listLabels());
		// A new database is expected to list these three labels, in this order.
		assertEquals(List.of("Red", "Green", "Blue"), labels.stream().map(Label::getName).collect(Collectors.toList()));
	}

	@Test // job: unlock the keychain and reload; a wrong password is refused
	void unlocksKeychain() throws Exception {
		// A wrong password throws KeychainLockedException. The password from the settings unlocks
		// the default keychain.
		assertThrows(KeychainLockedException.class, () -> run(() -> gateway.unlockKeychain("wrong")));
		run(() -> gateway.unlockKeychain(Settings.get("stub.keychainPassword")));
		assertTrue(Keychain.CLASS.defaultKeychain().isUnlocked());
	}

	@Test // job: check the database version; an unaccepted version gives the message naming it
	void verifiesDatabaseVersion() throws Exception {
		// The version is set to 2.9, which must be refused, with the returned message naming it.
		System.setProperty("stub.databaseVersion", "2.9");
		String message = get(() -> gateway.verifyDatabaseVersion());
		assertTrue(message.startsWith("00362c79382b3c792b2c373730373e792f3c2b2a30363779" + "2.9"), message);
	}

	@Test // job: export an item to a file
	void exportsWebArchive() throws Exception {
		WebArchiveItem archive = new WebArchiveItem();
		archive.setSourceURL("http://example.org/page.html");
		create(archive, m, "");
		// The export must carry the item's source URL.
		assertEquals("http://example.org/page.html", get(() -> gateway.exportItemToFile(archive.getId())).getInfo().getSourceUrl());
	}

	@Test // job: raw remote call runs the named script; an unknown name fails
	void callsRemote() throws Exception {
		// The script named here returns the database version that was set. An unknown name fails
		// with a RuntimeException whose cause is FileNotFoundException.
		System.setProperty("stub.databaseVersion", "7.5");
		assertEquals("7.5", get(() -> gateway.callRemote("2f3c2b2a303637")));
		RuntimeException ex = assertThrows(RuntimeException.class, () -> get(() -> gateway.callRemote("nosuch")));
		assertInstanceOf(FileNotFoundException.class, ex.getCause());
	}

	@Test // job: server preferences default to nothing allowed without a defaults file
	void readsDefaultServerPreferences() throws Exception {
		// With no defaults file, every permission is false and there are no read-only tags.
		ServerPreferences p = get(() -> gateway.getServerPreferences());
		assertFalse(p.isViewPasswords() || p.isViewEncrypted() || p.isEditPasswords() || p.isEditEncrypted()
				|| p.isPasswordForPasswords() || p.isPasswordForEncrypted());
		assertTrue(p.getReadOnlyTags().isEmpty());
	}

	@Test // rule: a defaults file is read and kept on the request; keys without the hidden prefix do not count
	void readsServerPreferencesFile() throws Exception {
		// The file name comes from the main bundle id setting, placed in the defaults folder.
		File file = new File(Settings.get("stub.defaultsDir"), Settings.get("webjimbo.mainBundleId") + ".plist");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>viewPasswords</key><true/><key>editEncrypted</key><true/></dict></plist>");
		run(() -> {
			ServerPreferences p = gateway.getServerPreferences();
			// Within one request, the same preferences object comes back. The two keys set true
			// still read false, because the test expects only prefixed keys to count.
			assertSame(p, gateway.getServerPreferences());
			assertFalse(p.isViewPasswords() || p.isEditEncrypted());
		});
	}

	@Test // rules: no create with an id or of a kind it cannot make, no update without an id or of an unknown kind, no export of an unknown id
	void rejectsBadItems() throws Exception {
		// An item that already has an id cannot be created, and a PDF item cannot be created
		// through the gateway.
		BookmarkItem withId = new BookmarkItem();
		withId.setId("1");
		assertThrows(IllegalArgumentException.class, () -> run(() -> gateway.createItem(withId)));
		assertThrows(IllegalArgumentException.class, () -> run(() -> gateway.createItem(new PdfArchiveItem())));
		// An update needs an id and a kind the gateway knows.
		assertThrows(IllegalArgumentException.class, () -> run(() -> gateway.updateItem(new BookmarkItem(), false)));
		DatabaseItem odd = new DatabaseItem() {};
		odd.setId("1");
		assertThrows(IllegalArgumentException.class, () -> run(() -> gateway.updateItem(odd, false)));
		File out = new File(dir, "out");
		// Exporting an unknown id throws before the output file is made.
		assertThrows(IllegalArgumentException.class, () -> run(() -> gateway.exportItem("no-such-id", out)));
		assertFalse(out.exists());
	}

}
