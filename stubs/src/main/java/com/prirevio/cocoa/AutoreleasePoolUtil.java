package com.prirevio.cocoa;

import org.rococoa.ObjCObject;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;

/**
 * Stand-in for the Cocoa helpers, which cannot run off macOS: drains pools and tells null object references.
 */
public class AutoreleasePoolUtil {

	public static void release(NSAutoreleasePool pool) {
		pool.drain();
	}

	/**
	 * @return true for null and for a scripting reference to an object that does not exist
	 */
	public static boolean isNull(ObjCObject object) {
		return object == null || object instanceof SBObject && ((SBObject) object).get() == null;
	}

}
