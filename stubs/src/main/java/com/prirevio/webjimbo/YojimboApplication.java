package com.prirevio.webjimbo;

import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListWriter;
import com.prirevio.cocoa.SBElementArray;
import com.prirevio.cocoa.SBObject;
import com.prirevio.daemon.Settings;
import com.prirevio.keychain.Keychain;
import com.prirevio.scripting.bridge.PackageResolver;
import com.prirevio.webjimbo.model.BookmarkItem;
import com.prirevio.webjimbo.model.Collection;
import com.prirevio.webjimbo.model.DatabaseItem;
import com.prirevio.webjimbo.model.FolderCollection;
import com.prirevio.webjimbo.model.Label;
import com.prirevio.webjimbo.model.NoteItem;
import com.prirevio.webjimbo.model.PasswordItem;
import com.prirevio.webjimbo.model.SerialNumberItem;
import com.prirevio.webjimbo.model.WebArchiveItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Stand-in for the item-database application, which runs only on macOS and is driven by scripts: keeps its items,
 * collections and labels in memory and answers the scripts of CacheEntry. There is one running application, which
 * starts with the collections and labels that the settings stub.collections and stub.labels name. Passwords and
 * encrypted notes are held behind the keychain: they are read when the database is reloaded while it is unlocked.
 */
public class YojimboApplication {

	private static final YojimboApplication running = new YojimboApplication();

	private final Map<String, DatabaseItem> items = new LinkedHashMap<String, DatabaseItem>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<Collection> collections = new ArrayList<Collection>();
	private final List<Label> labels = new ArrayList<Label>();
	private int lastId;
	private boolean secretsRead;

	private YojimboApplication() {
		for (String name : Settings.get("stub.collections").split(",")) {
			FolderCollection collection = new FolderCollection();
			collection.setId("collection-" + collections.size());
			collection.setName(name.trim());
			collections.add(collection);
		}
		for (String name : Settings.get("stub.labels").split(",")) {
			Label label = new Label();
			label.setId("label-" + labels.size());
			label.setName(name.trim());
			labels.add(label);
		}
	}

	/**
	 * @return the running application
	 */
	public static YojimboApplication createInstance() {
		return running;
	}

	/**
	 * @return a copy of the item as it is stored
	 * @throws IllegalArgumentException if there is no item of that id
	 */
	public synchronized DatabaseItem databaseItemWithId(String id) {
		DatabaseItem item = stored(id);
		try {
			DatabaseItem copy = (DatabaseItem) BeanUtils.cloneBean(item);
			copy.setTagNames(new ArrayList<String>(item.getTagNames()));
			if (!secretsRead && copy instanceof PasswordItem) {
				((PasswordItem) copy).setPassword(null);
			}
			if (!secretsRead && copy instanceof NoteItem && ((NoteItem) copy).isEncrypted()) {
				((NoteItem) copy).setContents(null);
			}
			return copy;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public synchronized SBElementArray databaseItems() {
		SBElementArray references = new SBElementArray();
		for (final String id : items.keySet()) {
			references.add(new SBObject(id, () -> items.containsKey(id) ? databaseItemWithId(id) : null));
		}
		return references;
	}

	/**
	 * Writes the item's file: a note's contents, another imported item's file as it was, or a web archive of a web page.
	 */
	public synchronized void export_to(SBObject reference, File file) throws IOException {
		DatabaseItem item = (DatabaseItem) reference.get();
		byte[] data = files.get(reference.id());
		if (item instanceof NoteItem && ((NoteItem) item).getContents() != null) {
			data = ((NoteItem) item).getContents().getBytes(StandardCharsets.UTF_8);
		} else if (data == null && item instanceof WebArchiveItem) {
			NSDictionary page = new NSDictionary();
			page.put("WebResourceURL", ((WebArchiveItem) item).getSourceURL());
			page.put("WebResourceMIMEType", "text/html");
			page.put("WebResourceData", new byte[0]);
			NSDictionary archive = new NSDictionary();
			archive.put("WebMainResource", page);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLPropertyListWriter.write(archive, out);
			data = out.toByteArray();
		} else if (data == null) {
			throw new IOException("nothing to export for " + item);
		}
		Files.write(file.toPath(), data);
	}

	/**
	 * @return the stored item of that id
	 * @throws IllegalArgumentException if there is none
	 */
	private DatabaseItem stored(String id) {
		DatabaseItem item = items.get(id);
		if (item == null) {
			throw new IllegalArgumentException("no item with id " + id);
		}
		return item;
	}

	private synchronized String add(DatabaseItem item, ArrayList<String> tagNames, byte[] file) {
		item.setId(String.valueOf(++lastId));
		item.setTagNames(tagNames);
		items.put(item.getId(), item);
		if (file != null) {
			files.put(item.getId(), file);
		}
		return item.getId();
	}

	/**
	 * @return a copy of the stored item of that id, after the name, comments and tags were set
	 */
	private synchronized DatabaseItem update(String id, String name, String comments, Object tagNames) {
		DatabaseItem item = stored(id);
		item.setName(name);
		item.setComments(comments);
		item.setTagNames(new ArrayList<String>((List<String>) tagNames));
		return databaseItemWithId(id);
	}

	// The scripts, named after the branch of the caller that runs them; each gets the arguments that branch passes.

	/** Arguments: the file of the contents or null for none, the name, the comments, the tags. */
	public String createNote(List<Object> args) throws IOException {
		NoteItem note = new NoteItem();
		note.setContents(args.get(0) == null ? "" : new String(Files.readAllBytes(((File) args.get(0)).toPath()), StandardCharsets.UTF_8));
		note.setName((String) args.get(1));
		note.setComments((String) args.get(2));
		return add(note, (ArrayList<String>) args.get(3), null);
	}

	/** Arguments: {name, location, comments}, the tags. */
	public String createBookmark(List<Object> args) {
		String[] fields = (String[]) args.get(0);
		BookmarkItem bookmark = new BookmarkItem();
		bookmark.setName(fields[0]);
		bookmark.setLocation(fields[1]);
		bookmark.setComments(fields[2]);
		return add(bookmark, (ArrayList<String>) args.get(1), null);
	}

	/** Arguments: {name, serial number, owner name, email address, organization, comments}, the tags. */
	public String createSerialNumber(List<Object> args) {
		String[] fields = (String[]) args.get(0);
		SerialNumberItem serial = new SerialNumberItem();
		serial.setName(fields[0]);
		setSerialFields(serial, Arrays.copyOfRange(fields, 1, 5));
		serial.setComments(fields[5]);
		return add(serial, (ArrayList<String>) args.get(1), null);
	}

	private static void setSerialFields(SerialNumberItem serial, String[] fields) {
		serial.setSerialNumber(fields[0]);
		serial.setOwnerName(fields[1]);
		serial.setEmailAddress(fields[2]);
		serial.setOrganization(fields[3]);
	}

	/** Arguments: the source URL, the name, the comments, the tags. */
	public String createWebArchive(List<Object> args) {
		WebArchiveItem archive = new WebArchiveItem();
		archive.setSourceURL((String) args.get(0));
		archive.setName((String) args.get(1));
		archive.setComments((String) args.get(2));
		return add(archive, (ArrayList<String>) args.get(3), null);
	}

	/** Arguments: {id, name, "true" to set the contents, contents, comments}, the tags. */
	public synchronized DatabaseItem updateNote(List<Object> args) {
		String[] fields = (String[]) args.get(0);
		if (Boolean.parseBoolean(fields[2])) {
			((NoteItem) stored(fields[0])).setContents(fields[3]);
		}
		return update(fields[0], fields[1], fields[4], args.get(1));
	}

	/** Arguments: {id, name, location, comments}, the tags. */
	public synchronized DatabaseItem updateBookmark(List<Object> args) {
		String[] fields = (String[]) args.get(0);
		((BookmarkItem) stored(fields[0])).setLocation(fields[2]);
		return update(fields[0], fields[1], fields[3], args.get(1));
	}

	/** Arguments: {id, name, serial number, owner name, email address, organization, comments}, the tags. */
	public synchronized DatabaseItem updateSerialNumber(List<Object> args) {
		String[] fields = (String[]) args.get(0);
		setSerialFields((SerialNumberItem) stored(fields[0]), Arrays.copyOfRange(fields, 2, 6));
		return update(fields[0], fields[1], fields[6], args.get(1));
	}

	/** Arguments: {id, name, comments}, the tags; for PDF documents, web archives and images alike. */
	public DatabaseItem updateNamedItem(List<Object> args) {
		String[] fields = (String[]) args.get(0);
		return update(fields[0], fields[1], fields[2], args.get(1));
	}

	public synchronized List<Collection> listCollections(List<Object> args) {
		return new ArrayList<Collection>(collections);
	}

	public String getVersion(List<Object> args) {
		return Settings.get("stub.databaseVersion");
	}

	public synchronized List<Label> listLabels(List<Object> args) {
		return new ArrayList<Label>(labels);
	}

	/**
	 * Reads the database again, and with it what the keychain holds if it is unlocked.
	 */
	public synchronized Object reloadDatabase(List<Object> args) {
		secretsRead = Keychain.CLASS.defaultKeychain().isUnlocked();
		return null;
	}

	/**
	 * Argument: the file to import. Its extension tells the kind of item; a note gets the text of the file.
	 * 
	 * @return the id of the new item, named after the file
	 */
	public String importItem(File file, PackageResolver resolver) throws Exception {
		String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
		String kind = extension.equals("pdf") ? "PdfArchiveItem"
				: extension.matches("png|jpe?g|gif|tiff?|bmp") ? "ImageItem"
				: extension.equals("webarchive") ? "WebArchiveItem" : "NoteItem";
		DatabaseItem item = (DatabaseItem) resolver.resolve(kind).getDeclaredConstructor().newInstance();
		byte[] data = Files.readAllBytes(file.toPath());
		item.setName(file.getName());
		if (item instanceof NoteItem) {
			((NoteItem) item).setContents(new String(data, StandardCharsets.UTF_8));
		}
		return add(item, new ArrayList<String>(), data);
	}

}
