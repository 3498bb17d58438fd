package com.prirevio.webjimbo.model;

/**
 * A password for an account at a location, held behind the keychain.
 */
public class PasswordItem extends DatabaseItem {

	private String location;

	private String account;

	private String password;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
