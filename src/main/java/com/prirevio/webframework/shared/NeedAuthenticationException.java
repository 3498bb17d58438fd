/*
 * Checked exception that GWT RPC can serialize, carrying an optional login page so callers learn
 * authentication is needed.
 */
package com.prirevio.webframework.shared;

import com.prirevio.annotation.RpcExposed;
import com.google.gwt.user.client.rpc.IsSerializable;

@RpcExposed
public class NeedAuthenticationException extends Exception implements IsSerializable {
	private String loginPage;

	/**
	 * Leaves loginPage null; GWT serialization needs this no-argument constructor.
	 */
	public NeedAuthenticationException() {}
	
	public NeedAuthenticationException(String loginPage) {
		super();		
		this.loginPage = loginPage;
	}
		
	/**
	 * Rethrows this same instance, keeping its login page.
	 */
	public void throwMe() throws NeedAuthenticationException {
		throw this;
	}
	
	public void setLoginPage(String loginPage) {    
    this.loginPage = loginPage;
  }
	public String getLoginPage() { return loginPage; }
}
