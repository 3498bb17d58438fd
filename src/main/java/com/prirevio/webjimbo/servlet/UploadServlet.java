package com.prirevio.webjimbo.servlet;

import com.prirevio.scripting.bridge.CacheEntry;
import com.prirevio.files.TempFileFactory;
import com.prirevio.text.StringDecoder;
import com.prirevio.webjimbo.DatabaseGateway;
import com.prirevio.webjimbo.shared.WebjimboId;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * Handles uploading a document to storage. Requires dependency injection of the database gateway for obtaining a
 * storage cache, injection of the temporary file factory for naming a temporary file, and the commons servlet upload
 * classes.
 */
public class UploadServlet extends HttpServlet {

	/**
	 * Resolved on the first POST and then reused by every later request to this servlet.
	 */
	private CacheEntry service;
	@Inject
	DatabaseGateway serviceLocator;
	@Inject
	TempFileFactory fileNamer;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		// find the service for processing the item
		if (service == null) {
			service = serviceLocator.getCache(StringDecoder.decode("303429362b2d102d3c34"));
		}

		List<FileItem> fileItems = null;
		try {
			// save uploaded file to a temporary file so we don't have to load it all in memory.
			boolean haveFile = false;
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
			fileItems = servletFileUpload.parseRequest(request);
			Iterator<FileItem> iter = fileItems.iterator();
			File tmpFile = null;
			// only the first file is processed; form fields are skipped
			while (!haveFile && iter.hasNext()) {
				FileItem item = iter.next();
				if (!item.isFormField()) {
					// The temp file keeps the upload's base name and extension, e.g. "notes.pdf"
					// gives "notes" and "pdf".
					tmpFile = fileNamer.createTempFile(FilenameUtils.getBaseName(item.getName()),
							FilenameUtils.getExtension(item.getName()));
					try {
						item.write(tmpFile);
					} catch (Exception e) {
						// A failed write leaves no temp file behind.
						tmpFile.delete();
						throw e;
					}
					haveFile = true;
				}
			}

			if (haveFile) {
				try {
					// The handler's result must be a String ID; any other result type fails the
					// cast.
					String id = (String) service.getHandler().submit(tmpFile).getResult();

					response.setContentType(StringDecoder.decode("2d3c212d76312d3435"));
					PrintWriter writer = response.getWriter();
					// The body is the wrapped ID, e.g. "webjimboid(42)", which the client reads
					// back with WebjimboId.unwrap.
					writer.write(WebjimboId.wrap(id));
					writer.flush();
					writer.close();
				} finally {
					// Runs whether submission and writing succeed or throw, so the temp file never
					// outlives the request.
					tmpFile.delete();
				}
				return;
			}
		} catch (Exception e) {
			// Parse, write and submit failures all reach the container as a ServletException.
			throw new ServletException(e);
		} finally {
			// Parsed items that were stored on disk, and those not processed, do not outlive the request.
			if (fileItems != null) {
				for (FileItem item : fileItems) {
					item.delete();
				}
			}
		}
		// Reached only when the request held no file part.
		throw new ServletException(StringDecoder.decode("3736793f30353c792c293536383d3c3d"));
	}
}
