/*
 * Pairs a list of FarFinderShare objects with a ShareDefaults, so one object carries both.
 */
package com.prirevio.farsuite.model;

import com.prirevio.farsuite.serial.gwtshared.GwtSerializable;

import java.io.Serializable;
import java.util.ArrayList;

public class SharesViewData implements GwtSerializable, Serializable {

	private ArrayList<FarFinderShare> shares;
	private ShareDefaults shareDefaults;

	public SharesViewData() {
		}

	/**
	 * Returns the stored list itself, which is null until setShares is called.
	 */
	public ArrayList<FarFinderShare> getShares() {
		return shares;
		}

	public void setShares(ArrayList<FarFinderShare> shares) {
		this.shares = shares;
		}

	public ShareDefaults getShareDefaults() {
		return shareDefaults;
		}

	public void setShareDefaults(ShareDefaults shareDefaults) {
		this.shareDefaults = shareDefaults;
		}
	}
