/*
 * Mutable holder of a version string, a model identifier string and icon bytes, and it implements
 * both serialization interfaces.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;

public class FarSuiteInfo  implements GwtSerializable, Serializable {

	private String farSuiteVersion;
	private String macModelUti;
	private byte[] icon;

	public FarSuiteInfo() {}

	public String getFarSuiteVersion() {
		return farSuiteVersion;
		}

	public void setFarSuiteVersion(String farSuiteVersion) {
		this.farSuiteVersion = farSuiteVersion;
		}

	public String getMacModelUti() {
		return macModelUti;
		}

	public void setMacModelUti(String macModelUti) {
		this.macModelUti = macModelUti;
		}

	/**
	 * Returns the stored array itself, so writing to it changes this object's icon.
	 */
	public byte[] getIcon() {
		return icon;
		}

	public void setIcon(byte[] icon) {
		this.icon = icon;
		}

	}
