/*
 * Mutable holder that pairs a numeric id with a password string and a private key string.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;

public class MacIdentity implements GwtSerializable, Serializable {

	/**
	 * Reads 0 until setMacId is called.
	 */
	private int macId;

	private String macPassword;
	private String privateKey;

	public int getMacId() {
		return macId;
		}
	public void setMacId(int macId) {
		this.macId = macId;
		}

	public String getMacPassword() {
		return macPassword;
		}
	public void setMacPassword(String macPassword) {
		this.macPassword = macPassword;
		}

	public String getPrivateKey() {
		return privateKey;
		}
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
		}
	}
