/*
 * Mutable result holder that combines an ok flag, progress and error texts, three further flags, a
 * direct-connect outcome and a help page reference, with a public no-argument constructor.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;

public class StatusBase implements GwtSerializable, Serializable {

	private String progressMessage;
	/**
	 * Starts false, so a new instance reports not ok until setOk(true) is called.
	 */
	private boolean ok;
	/**
	 * Null until set. Nothing here ties it to ok, so each of the two has to be set on its own.
	 */
	private String generalErrorMessage;
	/**
	 * These flags are independent of each other and all start false. Setting any of them does not
	 * change ok.
	 */
	private boolean noMacName;
	private boolean mineButAnotherMac;

	private boolean nameBelongsToSomeoneElse;

	/**
	 * directConnectSucceeded and directConnectError are set separately, so setting the success
	 * flag does not clear an earlier error text.
	 */
	private boolean directConnectSucceeded;
	private String directConnectError;
	/**
	 * Null until set.
	 */
	private String helpPage;

	public StatusBase() {
		}

	public String getProgressMessage() {
		return progressMessage;
		}
	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
		}

	public boolean isOk() {
		return ok;
		}

	public void setOk(boolean ok) {
		this.ok = ok;
		}

	public String getGeneralErrorMessage() {
		return generalErrorMessage;
		}

	public void setGeneralErrorMessage(String generalErrorMessage) {
		this.generalErrorMessage = generalErrorMessage;
		}

	public boolean isNoMacName() {
		return noMacName;
		}
	public void setNoMacName(boolean noMacName) {
		this.noMacName = noMacName;
		}

	public boolean isMineButAnotherMac() {
		return mineButAnotherMac;
		}
	public void setMineButAnotherMac(boolean mineButAnotherMac) {
		this.mineButAnotherMac = mineButAnotherMac;
		}

	public boolean isNameBelongsToSomeoneElse() {
		return nameBelongsToSomeoneElse;
		}
	public void setNameBelongsToSomeoneElse(boolean nameBelongsToSomeoneElse) {
		this.nameBelongsToSomeoneElse = nameBelongsToSomeoneElse;
		}


	public boolean isDirectConnectSucceeded() {
		return directConnectSucceeded;
		}
	public void setDirectConnectSucceeded(boolean directConnectSucceeded) {
		this.directConnectSucceeded = directConnectSucceeded;
		}

	public String getDirectConnectError() {
		return directConnectError;
		}
	public void setDirectConnectError(String directConnectError) {
		this.directConnectError = directConnectError;
		}

	public String getHelpPage() {
		return helpPage;
		}
	public void setHelpPage(String helpPage) {
		this.helpPage = helpPage;
		}

	}
