/*
 * Mutable bundle of six integer price fields and two text fields, with a no-argument constructor.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;

public class Prices  implements GwtSerializable, Serializable {

	/**
	 * Each int field reads 0 until it is set, so an unset price cannot be told apart from a price
	 * of zero.
	 */
	private int presenceIndividual;
	/**
	 * The upgrade prices are separate fields and are not computed from the base prices here.
	 */
	private int presenceIndividualUpgrade;
	private int presenceFamily;
	private int presenceFamilyUpgrade;
	private int webjimboIndividual;
	private int webjimboFamily;
	/**
	 * Kept as text, so its format is whatever the setter received; nothing here parses it.
	 */
	private String freeData;
	private String dataPrice;

	public Prices() {}

	public int getPresenceIndividual() {
		return presenceIndividual;
	}
	public void setPresenceIndividual(int presenceIndividual) {
		this.presenceIndividual = presenceIndividual;
	}

	public int getPresenceIndividualUpgrade() {
		return presenceIndividualUpgrade;
	}
	public void setPresenceIndividualUpgrade(int presenceIndividualUpgrade) {
		this.presenceIndividualUpgrade = presenceIndividualUpgrade;
	}

	public int getPresenceFamily() {
		return presenceFamily;
	}
	public void setPresenceFamily(int presenceFamily) {
		this.presenceFamily = presenceFamily;
	}

	public int getPresenceFamilyUpgrade() {
		return presenceFamilyUpgrade;
	}
	public void setPresenceFamilyUpgrade(int presenceFamilyUpgrade) {
		this.presenceFamilyUpgrade = presenceFamilyUpgrade;
	}

	public int getWebjimboIndividual() {
		return webjimboIndividual;
	}
	public void setWebjimboIndividual(int webjimboIndividual) {
		this.webjimboIndividual = webjimboIndividual;
	}

	public int getWebjimboFamily() {
		return webjimboFamily;
	}
	public void setWebjimboFamily(int webjimboFamily) {
		this.webjimboFamily = webjimboFamily;
	}

	public String getFreeData() {
		return freeData;
	}
	public void setFreeData(String freeData) {
		this.freeData = freeData;
	}

	public String getDataPrice() {
		return dataPrice;
	}
	/**
	 * The argument is stored in dataPrice and returned by getDataPrice.
	 */
	public void setDataPrice(String dataPricePerGB) {
		this.dataPrice = dataPricePerGB;
	}

	}
