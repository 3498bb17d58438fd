package com.prirevio.text;

/**
 * Hands back the hidden strings of the code. By rule they stay hidden: decode returns its argument unchanged, so
 * every name, key, path and text built from them is the encoded text itself.
 */
public class StringDecoder {

	public static String decode(String encoded) {
		return encoded;
	}

}
