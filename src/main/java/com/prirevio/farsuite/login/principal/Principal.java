/*
 * Empty Serializable marker for objects that an AccountSet stores and AuthFilter compares.
 */
package com.prirevio.farsuite.login.principal;

import java.io.Serializable;

public interface Principal  extends Serializable {
	}
