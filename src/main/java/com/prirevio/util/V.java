package com.prirevio.util;

/**
 * Checks and normalizes values.
 */
public class V {

	/**
	 * Drops empty and "." segments and resolves ".." segments, so "/a//b/./c/../d" gives "/a/b/d". The result starts
	 * with "/" and never climbs above the root.
	 */
	public static String normalizePath(String path) {
		StringBuilder normalized = new StringBuilder();
		for (String segment : (path == null ? "" : path).split("/")) {
			if (segment.isEmpty() || segment.equals(".")) {
				continue;
			}
			if (segment.equals("..")) {
				normalized.setLength(Math.max(0, normalized.lastIndexOf("/")));
			} else {
				normalized.append('/').append(segment);
			}
		}
		return normalized.length() == 0 ? "/" : normalized.toString();
	}

}
