package com.prirevio.applelib;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.prirevio.daemon.Settings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web archive reader of macOS: reads an exported web archive (a property list) whole, so the file
 * may be deleted once constructed.
 */
public class ExportedFile {

	private final Info info;
	private final Map<String, ArchiveResource> resources = new HashMap<>();

	public ExportedFile(File file) throws Exception {
		NSObject plist = PropertyListParser.parse(Files.readAllBytes(file.toPath()));
		if (!(plist instanceof NSDictionary) || !(((NSDictionary) plist).get("WebMainResource") instanceof NSDictionary)) {
			throw new IllegalArgumentException("not a web archive: " + file);
		}
		NSDictionary main = (NSDictionary) ((NSDictionary) plist).get("WebMainResource");
		String url = add(main);
		info = new Info(path(url), url);
		NSObject subs = ((NSDictionary) plist).get("WebSubresources");
		if (subs instanceof NSArray) {
			for (NSObject sub : ((NSArray) subs).getArray()) {
				if (sub instanceof NSDictionary) {
					add((NSDictionary) sub);
				}
			}
		}
	}

	/** Adds a resource unless one with its path is there already; returns its URL. */
	private String add(NSDictionary resource) {
		Object url = resource.get("WebResourceURL");
		Object type = resource.get("WebResourceMIMEType");
		Object data = resource.get("WebResourceData");
		Object encoding = resource.get("WebResourceTextEncodingName");
		if (!(url instanceof NSString) || !(type instanceof NSString) || !(data instanceof NSData)) {
			throw new IllegalArgumentException("incomplete web archive resource");
		}
		String path = path(url.toString());
		if (path != null) {
			resources.putIfAbsent(path, new ArchiveResource(type.toString(), ((NSData) data).bytes(),
					encoding instanceof NSString ? encoding.toString() : null));
		}
		return url.toString();
	}

	/** @return the path part of url ("/" when empty), or null for a URL Java cannot read */
	private static String path(String url) {
		try {
			String path = new URL(url).getPath();
			return path.isEmpty() ? "/" : path;
		} catch (MalformedURLException ex) {
			return null;
		}
	}

	public Info getInfo() {
		return info;
	}

	/**
	 * @return the main or sub resource whose URL path equals path, else null
	 */
	public ArchiveResource getResource(String path) {
		return resources.get(path);
	}

	public static boolean isOffsetRequired() {
		return Boolean.parseBoolean(Settings.get("stub.exportOffsetRequired"));
	}

	/**
	 * The main page's path, e.g. "/index.html", and URL.
	 */
	public static class Info {

		private final String mainPagePath;
		private final String sourceUrl;

		Info(String mainPagePath, String sourceUrl) {
			this.mainPagePath = mainPagePath;
			this.sourceUrl = sourceUrl;
		}

		public String getMainPagePath() {
			return mainPagePath;
		}

		public String getSourceUrl() {
			return sourceUrl;
		}
	}
}
