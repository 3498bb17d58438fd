package com.prirevio.applelib;

import com.prirevio.daemon.Settings;

/**
 * Stand-in for the native network-interface class, which cannot run here: gives the router address from setting
 * stub.router.ip.
 */
public class NetworkInterfaceC {

	public static final _Class CLASS = new _Class();

	public static class _Class {

		public String routerIpAddress() {
			return Settings.get("stub.router.ip");
		}

	}

}
