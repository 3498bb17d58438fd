/*
 * Mutable record linking a share id to a numeric id, an account name, a module name and a secure
 * flag.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;

public class ShareOnServer implements GwtSerializable, Serializable {

	private String shareId;
	/**
	 * Reads 0 until it is set.
	 */
	private int macId;
	private String macAccount;
	private String module;
	/**
	 * Primitive, so it reads false until set, whereas AbstractBaseShare's secure is a nullable
	 * Boolean.
	 */
	private boolean secure;

	public ShareOnServer() {
		}

	public String getShareId() {
		return shareId;
		}
	public void setShareId(String shareId) {
		this.shareId = shareId;
		}

	public int getMacId() {
		return macId;
		}
	public void setMacId(int macId) {
		this.macId = macId;
		}

	public String getMacAccount() {
		return macAccount;
		}
	public void setMacAccount(String macAccount) {
		this.macAccount = macAccount;
		}

	public String getModule() {
		return module;
		}
	public void setModule(String module) {
		this.module = module;
		}

	public boolean isSecure() {
		return secure;
		}
	public void setSecure(boolean secure) {
		this.secure = secure;
		}

	}
