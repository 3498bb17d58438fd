package com.prirevio.farsuite.login;

/**
 * Optional: AuthFilter calls it after onLogin only when the field is set.
 */
public interface LoginListener {
	/**
	 * Called after an account was added to a session.
	 */
	void onAccountChanged();
	}
