/*
 * Adds four string fields to the base item that describe a serial number and its registration.
 * Each getter returns exactly what its setter stored, and null until it is set. There is no check
 * or default here, unlike the base item's tag list, which is never null.
 */
package com.prirevio.webjimbo.model;

/**
 * A serial number and whom it is registered to.
 */
public class SerialNumberItem extends DatabaseItem {

	private String serialNumber;

	private String ownerName;

	private String emailAddress;

	private String organization;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

}
