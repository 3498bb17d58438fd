/*
 * Mutable holder of a connection error text, a message and two flags, with a public no-argument
 * constructor and both serialization markers.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;

public class EasyconnectStatusBase implements GwtSerializable, Serializable {

	private String connectionError;
	private String message;
	/**
	 * Both flags read false until they are set, so a new instance reports neither nearLimit nor
	 * denied.
	 */
	private boolean nearLimit;
	private boolean denied;

	public EasyconnectStatusBase() {
		}

	public String getConnectionError() {
		return connectionError;
		}
	public void setConnectionError(String connectionError) {
		this.connectionError = connectionError;
		}

	public String getMessage() {
		return message;
		}
	public void setMessage(String message) {
		this.message = message;
		}

	public boolean isNearLimit() {
		return nearLimit;
		}
	public void setNearLimit(boolean nearLimit) {
		this.nearLimit = nearLimit;
		}

	public boolean isDenied() {
		return denied;
		}
	public void setDenied(boolean denied) {
		this.denied = denied;
		}


	}
