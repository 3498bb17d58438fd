package com.prirevio.webjimbo.shared;

import com.prirevio.lang.Keep;

/**
 * Application controlled constants. This is in the shared package so that both the client and server app can use it.
 */
@Keep
public class WebjimboConstants {

	/**
	 * Service name shared by client and server.
	 */
	public static final String SERVICE_NAME = "YojimboService";

	/**
	 * The application name.
	 */
	public static final String APP_NAME = "Webjimbo";

	public static final String BLANK_TARGET = "_blank";

	public static final String SUPPORT_EMAIL = "support@vendor.example";

	public static final String APP_PAGE = "webjimbo.html";

	public static final String IMPORT_ITEM = "importItem";

	public static final String TMP_DIR = "tmp";
	/**
	 * The first path segment of an archive URL and of a sub-archive URL, before the item ID.
	 */
	public static final String ARCHIVE_PREFIX = "webarchive-";
	public static final String SUB_ARCHIVE_PREFIX = "webarchivesub-";

	public static final String DOWNLOAD = "download";
	public static final String IMAGE = "image";
	public static final String LABELS_CSS = "labelsCss";

	public static final String COLLECTION_ICON = "collection-icon";

	/**
	 * Page names are shared so the client and server refer to the same files.
	 */
	public static final String MAIN_PAGE = "main.html";
	public static final String MOBILE_PAGE = "mobile.html";

	public static final String SEARCH = "Search";
	public static final String IPHONE = "IPhone";

}
