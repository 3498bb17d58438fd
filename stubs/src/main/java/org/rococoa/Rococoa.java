package org.rococoa;

/**
 * Stand-in for the Objective-C bridge, which cannot run off macOS: with no runtime to convert between Objective-C
 * classes, a cast only succeeds for objects that already are of the wanted type.
 */
public final class Rococoa {

	private Rococoa() {
	}

	/**
	 * @return object as type
	 * @throws ClassCastException when object is not an instance of type
	 */
	public static <T> T cast(Object object, Class<T> type) {
		if (!type.isInstance(object)) {
			String from = object == null ? "null" : object.getClass().getName();
			throw new ClassCastException(from + " cannot be cast to " + type.getName());
		}
		return type.cast(object);
	}
}
