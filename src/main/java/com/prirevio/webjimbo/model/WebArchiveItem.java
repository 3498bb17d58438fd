package com.prirevio.webjimbo.model;

/**
 * A web page archived from its source URL.
 */
public class WebArchiveItem extends DatabaseItem {

	private String sourceURL;

	public String getSourceURL() {
		return sourceURL;
	}

	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

}
