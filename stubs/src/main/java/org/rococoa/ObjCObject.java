package org.rococoa;

/**
 * Stand-in for the Objective-C bridge, which cannot run off macOS: marks a reference to an Objective-C object.
 */
public interface ObjCObject {
}
