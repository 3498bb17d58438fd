package com.prirevio.webjimbo.shared;

import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Methods that run locally, without access to any assets managed by the server.
 */
public interface LocalService extends RemoteService {

	/**
	 * Same name as in YojimboService, but it declares no NeedAuthenticationException.
	 */
	public InitialData getInitialData();

}
