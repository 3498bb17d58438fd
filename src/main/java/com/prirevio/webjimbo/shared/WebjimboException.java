package com.prirevio.webjimbo.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Base class for exceptions thrown from the web service to the client.
 */
public abstract class WebjimboException extends Exception implements IsSerializable {

	/**
	 * GWT needs a no-argument constructor to send subclasses to the client.
	 */
	public WebjimboException() {
	}

	public WebjimboException(String message) {
		super(message);
	}

}
