/*
 * A concrete WebjimboException that can be thrown with or without a message.
 */
package com.prirevio.webjimbo.shared;

public class GenericWebjimboException extends WebjimboException {

	public GenericWebjimboException() {
	}

	public GenericWebjimboException(String message) {
		super(message);
	}

}
