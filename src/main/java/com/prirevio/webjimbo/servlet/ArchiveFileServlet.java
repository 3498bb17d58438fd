/*
 * Streams the bytes of a file kept under one fixed directory to an HTTP GET response, choosing the
 * file by a request parameter. init resolves that directory once from a system folder, and each
 * doGet resolves the requested name against it.
 */
package com.prirevio.webjimbo.servlet;

import com.prirevio.applelib.SystemFolders;
import com.prirevio.text.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Provides file content for supporting files within an Archive.
 */
public class ArchiveFileServlet extends HttpServlet {

	/**
	 * Set once by init and only read afterwards, so doGet depends on init having run first.
	 */
	private File archiveDir;

	@Override
	public void init() throws ServletException {
		File outputDir;
		try {
			outputDir = SystemFolders.getFolder(StringDecoder.decode("00363330343b36"));
		} catch (Exception e) {
			throw new ServletException(e);
		}
		archiveDir = new File(outputDir, StringDecoder.decode("1a36372d3c372d2a760b3c2a362c2b3a3c2a"));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String filename = request.getParameter(StringDecoder.decode("3f30353c"));
		// A request that names no file finds none.
		if (filename == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// A name such as ../a canonicalizes to a path outside archiveDir and is rejected below;
		// the appended separator also rejects a sibling whose path merely begins with archiveDir's
		// path.
		File file = new File(archiveDir, filename);

		// only files inside the archive directory are served
		if (!file.getCanonicalPath().startsWith(archiveDir.getCanonicalPath() + File.separator) || !file.exists()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, filename);
			return;
		}

		OutputStream out = response.getOutputStream();
		FileInputStream in = new FileInputStream(file);
		try {
			IOUtils.copy(in, out);
		} finally {
			// Closing the input in finally releases the file handle even when copying fails.
			in.close();
		}
		out.close();
	}

}
