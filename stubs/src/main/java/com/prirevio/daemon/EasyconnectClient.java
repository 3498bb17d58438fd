package com.prirevio.daemon;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the relay service client, which cannot connect here: connected as setting stub.relayConnected says.
 */
@Component
public class EasyconnectClient {

	public boolean isConnected() {
		return Boolean.parseBoolean(Settings.get("stub.relayConnected"));
	}

}
