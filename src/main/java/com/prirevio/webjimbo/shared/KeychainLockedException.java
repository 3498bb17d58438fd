package com.prirevio.webjimbo.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Thrown if the user's keychain password is not available.
 */
public class KeychainLockedException extends WebjimboException implements IsSerializable {

	/**
	 * GWT serialization needs the no-argument constructor.
	 */
	public KeychainLockedException() {
	}

	public KeychainLockedException(String message) {
		super(message);
	}

}
