package org.rococoa.cocoa.foundation;

/**
 * Stand-in for the Cocoa autorelease pool, which cannot run off macOS: holds no objects, only tracks whether it has
 * been drained.
 */
public class NSAutoreleasePool implements NSObject {

	private boolean drained;

	/**
	 * @return a new, undrained pool
	 */
	public static NSAutoreleasePool new_() {
		return new NSAutoreleasePool();
	}

	/**
	 * Drains the pool.
	 *
	 * @throws IllegalStateException when the pool was drained already
	 */
	public synchronized void drain() {
		if (drained) {
			throw new IllegalStateException("autorelease pool already drained");
		}
		drained = true;
	}

	@Override
	public String className() {
		return "NSAutoreleasePool";
	}
}
