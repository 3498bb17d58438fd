package com.prirevio.webjimbo.shared;

/**
 * Thrown when a password is not correct.
 */
public class BadPasswordException extends WebjimboException {

}
