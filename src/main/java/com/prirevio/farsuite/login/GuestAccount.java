package com.prirevio.farsuite.login;

import com.prirevio.farsuite.login.principal.Principal;

public class GuestAccount implements Principal {
	/**
	 * Shared single instance; AuthFilter compares against it by identity, not by equals.
	 */
	public static final GuestAccount INSTANCE = new GuestAccount();
	private GuestAccount() {}

	/**
	 * A restored session gives back the shared instance, so the identity check still holds.
	 */
	private Object readResolve() {
		return INSTANCE;
		}

	@Override
	public String toString() {
		return GuestAccount.class.getSimpleName();
		}
	}
