package org.rococoa.cocoa.foundation;

/**
 * Stand-in for the Cocoa data object, which cannot run off macOS: an immutable copy of a byte array.
 */
public class NSData implements NSObject {

	private final byte[] bytes;

	private NSData(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @return data holding a copy of bytes; null gives empty data
	 */
	public static NSData dataWithBytes(byte[] bytes) {
		return new NSData(bytes == null ? new byte[0] : bytes.clone());
	}

	/**
	 * @return a copy of the bytes held
	 */
	public byte[] bytes() {
		return bytes.clone();
	}

	@Override
	public String className() {
		return "NSData";
	}
}
