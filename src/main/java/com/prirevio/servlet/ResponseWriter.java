/*
 * Sets the content type, the optional encoding and the body length before writing the bytes, since
 * headers must precede the body. A null encoding leaves the response's default in place.
 */
package com.prirevio.servlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes content as the whole body of a response.
 */
public class ResponseWriter {

	public static void write(HttpServletResponse response, byte[] content, String contentType, String characterEncoding)
			throws IOException {
		response.setContentType(contentType);
		if (characterEncoding != null) {
			response.setCharacterEncoding(characterEncoding);
		}
		response.setContentLength(content.length);
		OutputStream out = response.getOutputStream();
		out.write(content);
		out.flush();
	}

}
