package com.prirevio.cocoa;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.dd.plist.UID;

import java.math.BigInteger;

import org.rococoa.cocoa.foundation.NSData;
import org.rococoa.cocoa.foundation.NSObject;

/**
 * Stand-in for the Cocoa keyed unarchiver, which cannot run off macOS: reads a keyed archive as a property list and
 * gives its root object as an object that only knows its archived class name.
 */
public class NSKeyedUnarchiver {

	public static final _Class CLASS = new _Class();

	public static class _Class {

		/**
		 * @return the root object, or null when the archive holds nil
		 * @throws IllegalArgumentException when data is no keyed archive
		 */
		public NSObject unarchiveObjectWithData(NSData data) {
			com.dd.plist.NSObject plist;
			try {
				plist = PropertyListParser.parse(data.bytes());
			} catch (Exception ex) {
				throw new IllegalArgumentException("not a property list", ex);
			}
			NSDictionary archive = plist instanceof NSDictionary ? (NSDictionary) plist : new NSDictionary();
			if (!(archive.get("$objects") instanceof NSArray) || !(archive.get("$top") instanceof NSDictionary)) {
				throw new IllegalArgumentException("not a keyed archive");
			}
			com.dd.plist.NSObject[] objects = ((NSArray) archive.get("$objects")).getArray();
			com.dd.plist.NSObject root = entry(objects, ((NSDictionary) archive.get("$top")).get("root"));
			if (root instanceof NSString && "$null".equals(root.toString())) {
				return null;
			}
			com.dd.plist.NSObject type = root instanceof NSDictionary ? entry(objects, ((NSDictionary) root).get("$class")) : null;
			if (!(type instanceof NSDictionary) || !(((NSDictionary) type).get("$classname") instanceof NSString)) {
				throw new IllegalArgumentException("root object has no class");
			}
			String className = ((NSDictionary) type).get("$classname").toString();
			return () -> className;
		}

		/**
		 * @return the object a reference (a UID, or a CF$UID dictionary in XML) points to in objects
		 */
		private static com.dd.plist.NSObject entry(com.dd.plist.NSObject[] objects, com.dd.plist.NSObject ref) {
			long index = -1;
			if (ref instanceof UID) {
				index = new BigInteger(1, ((UID) ref).getBytes()).longValue();
			} else if (ref instanceof NSDictionary && ((NSDictionary) ref).get("CF$UID") instanceof NSNumber) {
				index = ((NSNumber) ((NSDictionary) ref).get("CF$UID")).longValue();
			}
			if (index < 0 || index >= objects.length) {
				throw new IllegalArgumentException("bad object reference in keyed archive");
			}
			return objects[(int) index];
		}
	}
}
