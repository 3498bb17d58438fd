package com.prirevio.applelib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the macOS file type registry, which cannot run here: knows the file types of images.
 */
public class AppleFileType {

	public static final _Class CLASS = new _Class();

	public static class _Class {

		private final Map<String, String> extensions = new HashMap<String, String>();

		_Class() {
			extensions.put("public.jpeg", "jpg");
			extensions.put("public.png", "png");
			extensions.put("public.tiff", "tiff");
			extensions.put("com.compuserve.gif", "gif");
			extensions.put("com.microsoft.bmp", "bmp");
		}

		/**
		 * @throws IllegalArgumentException for a type that is not known
		 */
		public String utiToExtension(String uti) {
			String extension = extensions.get(uti);
			if (extension == null) {
				throw new IllegalArgumentException(uti);
			}
			return extension;
		}
	}

}
