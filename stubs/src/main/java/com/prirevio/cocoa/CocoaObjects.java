package com.prirevio.cocoa;

import org.rococoa.cocoa.foundation.NSAutoreleasePool;

/**
 * Stand-in for the Cocoa object factory, which cannot run off macOS: makes the stand-in objects.
 */
public class CocoaObjects {

	public static <T> T create(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(type.getName(), ex);
		}
	}

	public static void release(NSAutoreleasePool pool) {
		pool.drain();
	}

}
