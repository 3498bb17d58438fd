/*
 * Integer password mode constants from 0 to 2, referenced by AbstractBaseShare.passwordMode.
 */
package com.prirevio.farsuite.model;

public class ShareType {
	public final static int MODE_NONE = 0;

	public final static int MODE_PARTIAL = 1;

	public final static int MODE_ALL = 2;
	}
