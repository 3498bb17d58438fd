package com.prirevio.farsuite.login;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.prirevio.farsuite.login.principal.Principal;
import com.prirevio.farsuite.login.principal.UserPrincipal;

/**
 * The accounts logged in within one session.
 *
 */
public class AccountSet implements Serializable, Iterable<Principal> {

	private HashSet<Principal> accounts = new HashSet<Principal>();

	/**
	 * @param account the account to add
	 */
	void addAccount(Principal account) {
		if (account instanceof UserPrincipal) { // only one account per class is kept
			Principal existing = getAccount(((UserPrincipal)account).getClass());	// replace the old account of this class by the new account
			if (existing != null) {
				removeAccount(existing);
				}
			}
		// If an equal principal is already present, the set keeps the old instance and drops this
		// one.
		accounts.add(account);
		}

	/**
	 * @param account the account to remove
	 */
	void removeAccount(Principal account) {
		accounts.remove(account);
		}

	/**
	 * @return The account of exactly that class, or null
	 */
	public <T extends UserPrincipal> T getAccount(Class<T> accountClass) {
		for (Principal account : accounts) {
			// Exact class match only, so an instance of a subclass is not returned.
			if (account.getClass().equals(accountClass)) {
				return (T) account;
				}
			}
		return null;
		}

	@Override
	public Iterator<Principal> iterator() {
		return accounts.iterator();
		}

	public int size() {
		return accounts.size();
		}

	public Set<Principal> getAccounts() {
		// Read-only view over the live set, so later additions and removals show through it.
		return Collections.unmodifiableSet(accounts);
		}
	}
