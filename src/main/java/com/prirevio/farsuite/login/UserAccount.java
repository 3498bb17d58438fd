package com.prirevio.farsuite.login;

import com.prirevio.farsuite.login.principal.UserPrincipal;
import com.prirevio.meta.Marker;
import com.prirevio.text.StringDecoder;

/**
 * An AccountSet keeps at most one account of this class.
 *
 */
@Marker
public class UserAccount implements UserPrincipal  {

	/**
	 * Stays null when built with the no-argument constructor, and toString then shows null.
	 */
	private String user;

	public UserAccount() {}

	public UserAccount(String user) {
		this.user = user;
		}

	public String getUser() {
		return user; // can be null
		}


	@Override
	public String toString() {
		return UserAccount.class.getSimpleName() + StringDecoder.decode("79") + user;
		}
	}
