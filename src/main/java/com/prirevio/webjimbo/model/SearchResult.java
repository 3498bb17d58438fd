package com.prirevio.webjimbo.model;

import com.prirevio.farsuite.serial.gwtshared.SharedSerializable;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

/**
 * One page of the items that a search found, and how many it found in all.
 */
public class SearchResult implements SharedSerializable, IsSerializable {

	private ArrayList<DatabaseItem> items;

	private int totalCount;

	public ArrayList<DatabaseItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<DatabaseItem> items) {
		this.items = items;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
