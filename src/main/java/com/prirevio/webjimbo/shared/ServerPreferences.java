package com.prirevio.webjimbo.shared;

import com.prirevio.farsuite.serial.gwtshared.SharedSerializable;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

/**
 * Collected preferences for the application. Includes preferences for all users of the web-accessible Yojimbo database.
 */
public class ServerPreferences implements SharedSerializable, IsSerializable {

	/**
	 * True if passwords can be viewed. Default false.
	 */
	private boolean viewPasswords;

	/**
	 * True if encrypted items can be viewed. Default false.
	 */
	private boolean viewEncrypted;

	/**
	 * True if passwords can be edited. Default false.
	 */
	private boolean editPasswords;

	/**
	 * True if encrypted items can be edited. Default false.
	 */
	private boolean editEncrypted;

	/**
	 * True if viewing passwords requires password. Default false.
	 */
	private boolean passwordForPasswords;

	/**
	 * True if viewing encrypted items requires a password. Default false.
	 */
	private boolean passwordForEncrypted;

	/**
	 * An array of tags that cannot be edited. Default no tags.
	 */
	private ArrayList<String> readOnlyTags;

	/**
	 * Every flag defaults to false, so a fresh instance allows no password or encrypted access.
	 */
	public boolean isViewPasswords() {
		return viewPasswords;
	}

	public void setViewPasswords(boolean viewPasswords) {
		this.viewPasswords = viewPasswords;
	}

	public boolean isViewEncrypted() {
		return viewEncrypted;
	}

	public void setViewEncrypted(boolean viewEncrypted) {
		this.viewEncrypted = viewEncrypted;
	}

	public boolean isEditPasswords() {
		return editPasswords;
	}

	public void setEditPasswords(boolean editPasswords) {
		this.editPasswords = editPasswords;
	}

	public boolean isEditEncrypted() {
		return editEncrypted;
	}

	public void setEditEncrypted(boolean editEncrypted) {
		this.editEncrypted = editEncrypted;
	}

	/**
	 * Never returns null. A null list, including one passed to setReadOnlyTags, is replaced by an
	 * empty one.
	 */
	public ArrayList<String> getReadOnlyTags() {
		if (readOnlyTags == null) {
			synchronized (this) {
				if (readOnlyTags == null) {
					readOnlyTags = new ArrayList<String>();
				}
			}
		}
		return readOnlyTags;
	}

	public void setReadOnlyTags(ArrayList<String> readOnlyTags) {
		this.readOnlyTags = readOnlyTags;
	}

	/**
	 * Read apart from isViewPasswords. Both flags start false.
	 */
	public boolean isPasswordForPasswords() {
		return passwordForPasswords;
	}

	public void setPasswordForPasswords(boolean passwordForPasswords) {
		this.passwordForPasswords = passwordForPasswords;
	}

	/**
	 * Read apart from isViewEncrypted. Both flags start false.
	 */
	public boolean isPasswordForEncrypted() {
		return passwordForEncrypted;
	}

	public void setPasswordForEncrypted(boolean passwordForEncrypted) {
		this.passwordForEncrypted = passwordForEncrypted;
	}

}
