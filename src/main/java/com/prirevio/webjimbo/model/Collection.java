package com.prirevio.webjimbo.model;

import com.prirevio.farsuite.serial.gwtshared.SharedSerializable;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

/**
 * A collection of items of the item database.
 */
public class Collection implements SharedSerializable, IsSerializable {

	private String id;

	private String name;

	/**
	 * The ids of the items in the collection.
	 */
	private ArrayList<String> itemIds;

	private boolean hasCustomIcon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Never returns null. A null list is replaced by an empty one.
	 */
	public ArrayList<String> getItemIds() {
		if (itemIds == null) {
			itemIds = new ArrayList<String>();
		}
		return itemIds;
	}

	public void setItemIds(ArrayList<String> itemIds) {
		this.itemIds = itemIds;
	}

	public boolean isHasCustomIcon() {
		return hasCustomIcon;
	}

	public void setHasCustomIcon(boolean hasCustomIcon) {
		this.hasCustomIcon = hasCustomIcon;
	}

}
