package com.prirevio.cocoa;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.prirevio.daemon.Settings;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the Cocoa user defaults, which cannot run off macOS: each domain is a property list file
 * &lt;stub.defaultsDir&gt;/&lt;domain&gt;.plist.
 */
public class NSUserDefaults {

	private static final NSUserDefaults STANDARD = new NSUserDefaults();

	public static NSUserDefaults standardUserDefaults() {
		return STANDARD;
	}

	/**
	 * @return the domain's values, or null when the domain has no file
	 * @throws IllegalStateException when the file is no property list dictionary
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> persistentDomainForName(String domain) {
		File file = new File(Settings.get("stub.defaultsDir"), domain + ".plist");
		if (!file.isFile()) {
			return null;
		}
		com.dd.plist.NSObject plist;
		try {
			plist = PropertyListParser.parse(file);
		} catch (Exception ex) {
			throw new IllegalStateException("cannot read defaults " + file, ex);
		}
		if (!(plist instanceof NSDictionary)) {
			throw new IllegalStateException("defaults are no dictionary: " + file);
		}
		return (Map<String, Object>) plist.toJavaObject();
	}
}
