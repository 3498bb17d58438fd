package com.prirevio.farsuite.login.principal;

/**
 * A principal of which an AccountSet keeps at most one instance per class.
 */
public interface UserPrincipal extends Principal {
	}
