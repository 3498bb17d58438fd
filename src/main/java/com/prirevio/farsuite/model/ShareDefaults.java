/*
 * Mutable set of default share settings: the browsable and secure flags, a standard password, a
 * password mode and the passwordInShareEmails flag.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;

public class ShareDefaults implements GwtSerializable, Serializable {

	/**
	 * The boolean flags here start out false.
	 */
	private boolean defaultBrowsable;
	/**
	 * Null until set.
	 */
	private String standardPassword;
	/**
	 * A plain int, so it reads 0, which is ShareType.MODE_NONE, until it is set, unlike the
	 * nullable Integer passwordMode on AbstractBaseShare.
	 */
	private int defaultPasswordMode;
	private boolean defaultSecure;
	private boolean passwordInShareEmails;

	public ShareDefaults() {
		}

	public boolean isDefaultBrowsable() {
		return defaultBrowsable;
	}
	public void setDefaultBrowsable(boolean defaultBrowsable) {
		this.defaultBrowsable = defaultBrowsable;
	}

	public String getStandardPassword() {
		return standardPassword;
	}
	public void setStandardPassword(String standardPassword) {
		this.standardPassword = standardPassword;
	}

	public int getDefaultPasswordMode() {
		return defaultPasswordMode;
	}
	public void setDefaultPasswordMode(int defaultPasswordMode) {
		this.defaultPasswordMode = defaultPasswordMode;
	}

	public boolean isDefaultSecure() {
		return defaultSecure;
	}
	public void setDefaultSecure(boolean defaultSecure) {
		this.defaultSecure = defaultSecure;
		}

	public boolean isPasswordInShareEmails() {
		return passwordInShareEmails;
	}
	public void setPasswordInShareEmails(boolean passwordInShareEmails) {
		this.passwordInShareEmails = passwordInShareEmails;
		}
	}
