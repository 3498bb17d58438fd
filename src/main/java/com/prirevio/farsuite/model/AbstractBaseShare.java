/*
 * Mutable share record holding an id, a sharer, a module name, password settings, a creation time
 * and an access error. BaseShare and FarFinderShare extend it, and it implements both
 * GwtSerializable and Serializable.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractBaseShare implements GwtSerializable, Serializable {

	/**
	 * BaseShare's equals and hashCode depend on this id, so changing it on a share already held in
	 * a HashSet leaves that entry under its old hash.
	 */
	private String shareId;

	private String sharer;

	private String moduleName;

	/**
	 * One of the ShareType.MODE_xxx values
	 */
	private Integer passwordMode;

	private String password;

	private Date created;

	private String accessError;

	/**
	 * Null until set, because it is a wrapper, unlike the primitive secure field in ShareOnServer.
	 */
	private Boolean secure;

	public String getShareId() {
		return shareId;
		}
	public void setShareId(String shareId) {
		this.shareId = shareId;
		}

	public String getSharer() {
		return sharer;
		}
	public void setSharer(String sharer) {
		this.sharer = sharer;
		}

	public String getModuleName() {
		return moduleName;
		}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
		}

	public Integer getPasswordMode() {
		return passwordMode;
		}
	public void setPasswordMode(Integer passwordMode) {
		this.passwordMode = passwordMode;
		}

	public String getPassword() {
		return password;
		}
	/**
	 * The argument is stored as this share's password.
	 */
	public void setPassword(String shareMasterPassword) {
		this.password = shareMasterPassword;
		}

	public Date getCreated() {
		return created;
		}
	public void setCreated(Date created) {
		this.created = created;
		}

	public String getAccessError() {
		return accessError;
		}
	public void setAccessError(String accessError) {
		this.accessError = accessError;
		}

	public Boolean getSecure() {
		return secure;
		}
	public void setSecure(Boolean secure) {
		this.secure = secure;
		}
	}
