package com.prirevio.applelib;

import com.prirevio.daemon.Settings;

/**
 * Stand-in for the macOS login check, which cannot run here: the user the program runs as has the password that the
 * setting stub.loginPassword holds.
 */
public class ARSecurity {

	/**
	 * @return true if the password is the login password of that user
	 */
	public static boolean authoriseLogin(String user, String password) {
		return user != null && user.equals(System.getProperty("user.name")) && password != null
				&& password.equals(Settings.get("stub.loginPassword"));
	}

}
