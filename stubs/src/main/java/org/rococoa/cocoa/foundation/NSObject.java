package org.rococoa.cocoa.foundation;

import org.rococoa.ObjCObject;

/**
 * Stand-in for the Cocoa root class, which cannot run off macOS: an object that knows its class name.
 */
public interface NSObject extends ObjCObject {

	/**
	 * @return the Objective-C class name of this object
	 */
	String className();
}
