package com.prirevio.keychain;

import com.prirevio.daemon.Settings;

/**
 * Stand-in for the macOS keychain, which cannot run here: the default keychain is locked until it is unlocked with
 * the password that the setting stub.keychainPassword holds.
 */
public class Keychain {

	public static final _Class CLASS = new _Class();

	public static class _Class {

		private final Keychain defaultKeychain = new Keychain();

		public Keychain defaultKeychain() {
			return defaultKeychain;
		}
	}

	private boolean unlocked;

	public synchronized boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * @return true if the password is the keychain's, which unlocks it
	 */
	public synchronized boolean unlockWithPassword(String password) {
		boolean right = password != null && password.equals(Settings.get("stub.keychainPassword"));
		if (right) {
			unlocked = true;
		}
		return right;
	}

}
