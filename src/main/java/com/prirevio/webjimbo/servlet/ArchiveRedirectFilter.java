package com.prirevio.webjimbo.servlet;

import com.prirevio.applelib.ArchiveResource;
import com.prirevio.applelib.ExportedFile;
import com.prirevio.text.StringDecoder;
import com.prirevio.servlet.ResponseWriter;
import com.prirevio.util.ExpiringMaps;
import com.prirevio.util.UrlUtils;
import com.prirevio.webjimbo.DatabaseGateway;
import com.prirevio.webjimbo.shared.WebjimboConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Provides URLs that map to Yojimbo archives so each archive can be fetched from a Web browser. This enables accessing
 * multi-file and sub-archives. The base URL is taken from the referrer for subsequent fetchings. In a sub-archive URL,
 * the URL includes the sub-archive item ID.
 */
public class ArchiveRedirectFilter implements Filter {

	/**
	 * Caches a set of archives so they don't have to be reloaded on every HTTP request.
	 */
	private Map<String, ExportedFile> pageCache = ExpiringMaps.create(300, 60);

	/**
	 * Gives access to an exportItemToFile method.
	 */
	@Inject
	DatabaseGateway serviceLocator;

	private Logger logger = Logger.getLogger(getClass());

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Handles three URL shapes. A top-level archive path redirects to its main page under the
	 * sub-archive prefix. A sub-archive path serves the resource after its ID. Any other path is
	 * looked up in the archive named by the referrer.
	 */
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		// Requests that name no archive, in the URL or the referrer, pass down the chain
		// untouched.
		if (!isArchiveRequest(request)) {
			filterChain.doFilter(request, response);
			return;
		}

		try {
			String ref = request.getRequestURL().toString();
			String arcId = archiveIdFromPath(ref);
			String path;
			boolean forward;
			if (arcId != null) {
				// Opening an archive always re-exports it, so the cache entry is refreshed before
				// its pages are fetched.
				logger.debug(StringDecoder.decode("2d362979353c2f3c35792b3c282c3c2a2d6379") + arcId);

				// fetch the archive and find the main page
				ExportedFile arc = loadArchive(arcId, true);
				String url = StringDecoder.decode("76") + WebjimboConstants.SUB_ARCHIVE_PREFIX + arcId + arc.getInfo().getMainPagePath();
				logger.debug(StringDecoder.decode("2b3c3d302b3c3a2d792d366379") + url);
				response.sendRedirect(url);
				return;
			} else if ((arcId = subArchiveIdFromPath(ref)) != null) {
				forward = false;

				// extract the path that follows the sub-archive ID
				URL url = new URL(ref);
				String aPath = url.getPath();
				// Drops the first path segment, e.g. "/webarchivesub-42/img/a.png" gives
				// "/img/a.png", and "/webarchivesub-42" gives "".
				int end = aPath.indexOf('/', 1);
				path = end < 0 ? "" : aPath.substring(end);
			} else {
				// if no archive or sub-id, get the referral page
				String referrerHeader = request.getHeader(StringDecoder.decode("0b3c3f3c2b3c2b"));
				// When the request URL names no archive, isArchiveRequest already found one in the
				// referrer.
				arcId = archiveIdFromPath(referrerHeader);
				if (arcId == null) {
					arcId = subArchiveIdFromPath(referrerHeader);
				}
				if (arcId == null) {
					throw new IllegalStateException(StringDecoder.decode("0a31362c353d377e2d793b3c79313c2b3c78"));
				}
				// A relative request is redirected so the next request carries the archive ID in
				// its own URL.
				forward = true;

				URL url = new URL(ref);
				// This path has no archive ID, so the whole path is looked up in the archive.
				path = url.getPath();
			}

			// fetch the archive file
			ExportedFile file = loadArchive(arcId, false);

			// fetch the page or embedded resource
			ArchiveResource page = file.getResource(path);
			// Resources found with a content type that starts with the checked prefix are served
			// in place rather than redirected.
			boolean redirect = forward;
			if (redirect && page != null && page.getContentType() != null
					&& page.getContentType().startsWith(StringDecoder.decode("3034383e3c76"))) {
				redirect = false;
			}
			if (redirect) {
				logger.debug(StringDecoder.decode("3037302d303835792a2c3b6379") + path + StringDecoder.decode("7971")
						+ arcId + StringDecoder.decode("70"));
				String url = StringDecoder.decode("76") + WebjimboConstants.SUB_ARCHIVE_PREFIX + arcId + path;
				logger.debug(StringDecoder.decode("2b3c3d302b3c3a2d792d366379") + url);
				response.sendRedirect(url);
			} else {
				logger.debug(StringDecoder.decode("2a2c3b792b3c282c3c2a2d6379") + path + StringDecoder.decode("7971")
						+ arcId + StringDecoder.decode("70"));
				// A resource missing from the archive is fetched from the same path on the
				// archive's source site.
				if (page != null) {
					ResponseWriter.write(response, page.getContent(), page.getContentType(), page.getCharacterEncoding());
				} else {
					String url = UrlUtils.getBaseUrl(file.getInfo().getSourceUrl()) + path;
					logger.debug(StringDecoder.decode("737373796d696d7973737375792d2b2030373e79") + url);
					response.sendRedirect(url);
				}
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Returns the cached export unless forceRefresh is set; every fresh export replaces the cache
	 * entry.
	 */
	private ExportedFile loadArchive(String arcId, boolean forceRefresh) throws Exception {
		if (!forceRefresh) {
			ExportedFile page = pageCache.get(arcId);
			if (page != null) {
				return page;
			}
		}

		ExportedFile file = serviceLocator.exportItemToFile(arcId);
		pageCache.put(arcId, file);
		return file;
	}

	/**
	 * True when the request URL, or else the referrer, names an archive or sub-archive.
	 */
	public boolean isArchiveRequest(HttpServletRequest request) throws MalformedURLException {
		String ref = request.getRequestURL().toString();

		// if it's a full request scheme, path includes the archive ID
		if (archiveIdFromPath(ref) != null) {
			return true;
		} else if (subArchiveIdFromPath(ref) != null) {
			return true;
		}

		// if it's a related request scheme, referrer includes the archive ID
		String headerValue = request.getHeader(StringDecoder.decode("0b3c3f3c2b3c2b"));
		// A request without a referrer is never treated as an archive request.
		if (headerValue != null && (archiveIdFromPath(headerValue) != null || subArchiveIdFromPath(headerValue) != null)) {
			return true;
		}
		return false;
	}

	private String archiveIdFromPath(String ref) throws MalformedURLException {
		// A string that is not an absolute URL throws MalformedURLException here.
		URL url = new URL(ref);
		String path = url.getPath();
		if (path.startsWith(StringDecoder.decode("76") + WebjimboConstants.ARCHIVE_PREFIX)
				&& path.endsWith(StringDecoder.decode("77312d3435"))) {
			// The + 1 skips the leading slash. The ID is whatever lies between the prefix and the
			// five-character suffix.
			return path.substring(WebjimboConstants.ARCHIVE_PREFIX.length() + 1, path.length() - 5);
		}
		return null;
	}

	private String subArchiveIdFromPath(String ref) throws MalformedURLException {
		URL url = new URL(ref);
		String path = url.getPath();
		if (path.startsWith(StringDecoder.decode("76") + WebjimboConstants.SUB_ARCHIVE_PREFIX)) {
			// The ID ends at the second slash or the end, e.g. "/webarchivesub-42/a.html" gives "42".
			int end = path.indexOf('/', 1);
			return path.substring(WebjimboConstants.SUB_ARCHIVE_PREFIX.length() + 1, end < 0 ? path.length() : end);
		}
		return null;
	}
}
