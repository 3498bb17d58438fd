package com.prirevio.webjimbo.shared;

/**
 * Thrown when no keychain password is available.
 */
public class NoKeychainPasswordException extends WebjimboException {

	/**
	 * Kept separate from KeychainLockedException so callers can tell the two cases apart.
	 */
	public NoKeychainPasswordException() {
	}

	public NoKeychainPasswordException(String message) {
		super(message);
	}

}
