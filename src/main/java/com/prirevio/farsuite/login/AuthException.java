/*
 * Checked exception that AccountStore.findAccount can throw; AuthFilter passes it to the store's
 * handleError.
 */
package com.prirevio.farsuite.login;

public class AuthException extends  Exception{
	public AuthException() {
		super();
		}

	public AuthException(String message) {
		super(message);
		}
	}
