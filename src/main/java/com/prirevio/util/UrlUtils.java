package com.prirevio.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Takes URLs apart.
 */
public class UrlUtils {

	/**
	 * @return the scheme, host and port of the URL, e.g. "http://host:8080" for "http://host:8080/a/b.html"
	 */
	public static String getBaseUrl(String url) throws MalformedURLException {
		URL parsed = new URL(url);
		return parsed.getProtocol() + "://" + parsed.getAuthority();
	}

}
