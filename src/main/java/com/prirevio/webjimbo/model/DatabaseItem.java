package com.prirevio.webjimbo.model;

import com.prirevio.farsuite.serial.gwtshared.SharedSerializable;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

/**
 * An item of the item database. Its kinds add their own fields.
 */
public abstract class DatabaseItem implements SharedSerializable, IsSerializable {

	/**
	 * Null until the item database has created the item.
	 */
	private String id;

	private String name;

	private String comments;

	private String label;

	private ArrayList<String> tagNames;

	/**
	 * Set when the item may not be edited.
	 */
	private boolean readOnly;

	/**
	 * The extension of the file the item's contents are served as.
	 */
	private String fileExtension;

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

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the name of the item's label, or null
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Never returns null. A null list is replaced by an empty one.
	 */
	public ArrayList<String> getTagNames() {
		if (tagNames == null) {
			tagNames = new ArrayList<String>();
		}
		return tagNames;
	}

	public void setTagNames(ArrayList<String> tagNames) {
		this.tagNames = tagNames;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + id + " " + name;
	}

}
