package com.prirevio.cocoa;

import org.rococoa.cocoa.foundation.NSObject;

/**
 * Stand-in for the Cocoa image class, which cannot run off macOS: nothing in the stand-in unarchives to an image, so
 * no object of this type exists here.
 */
public interface NSImage extends NSObject {

	/**
	 * @return this image scaled down to fit maxWidth by maxHeight, padded to that size if pad is set
	 */
	NSImage scaleDownToMaxWidth_maxHeight_pad(int maxWidth, int maxHeight, boolean pad);

	byte[] convertToPng();
}
