package com.prirevio.webjimbo.shared;

import com.prirevio.lang.Keep;

/**
 * Can create a Webjimbo ID and read the ID back from a string with some other text.
 */
@Keep
public class WebjimboId {

	/**
	 * Surrounds the ID in Webjimbo ID markers
	 * 
	 * @param id Webjimbo ID
	 * @return ID surrounded by Webjimbo ID identifier
	 */
	public static String wrap(String id) {
		return "webjimboid(" + id + ")";
	}

	/**
	 * Removes the Webjimbo ID markers from the surrounding text.
	 * 
	 * @param markedId Webjimbo ID marked as a Webjimbo ID
	 * @return Webjimbo ID or null if invalid
	 */
	public static String unwrap(String markedId) {
		// Finds the first marker anywhere in the text, e.g. "x webjimboid(42) y" gives "42".
		int start = markedId.indexOf("webjimboid(");
		if (start == -1) {
			return null;
		}
		// skip past the "webjimboid(" marker
		start += 11;
		// The ID ends at the first ")" after the marker, so an ID that contains ")" is cut short.
		int end = markedId.indexOf(")", start);
		if (end == -1) {
			return null;
		}
		return markedId.substring(start, end);
	}
}
