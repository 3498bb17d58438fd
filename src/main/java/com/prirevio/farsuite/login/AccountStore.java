package com.prirevio.farsuite.login;

import com.prirevio.farsuite.login.principal.Principal;

public interface AccountStore {
	/**
	 * @return The account needed to read the path, GuestAccount.INSTANCE if any logged in account may read it, or null if no account is needed.
	 * @param path the normalized request path
	 */
	Principal findAccount(String path) throws AuthException;

	void handleError(AuthException e);

	/**
	 * Asked only when no session account matched; true lets the request through.
	 */
	boolean checkAccess(String path, Principal account);
	}
