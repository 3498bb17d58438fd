package com.prirevio.webjimbo.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * A function which is run asynchronously and delivers its result through a callback.
 */
public interface AsyncFetchable {

	/**
	 * Runs the fetch, typically via a callback.
	 * 
	 * @param callback a callback object which receives the result of the fetch
	 */
	void fetch(AsyncCallback callback);

}
