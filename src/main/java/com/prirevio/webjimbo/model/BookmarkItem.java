package com.prirevio.webjimbo.model;

/**
 * A bookmark of a web location.
 */
public class BookmarkItem extends DatabaseItem {

	private String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
