package com.prirevio.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.springframework.stereotype.Component;

/**
 * Tells whether this machine is on a network.
 */
@Component
public class Connectivity {

	/**
	 * @return true if a network interface other than loopback is up and has an address
	 */
	public boolean isOnline() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.isUp() && !nif.isLoopback() && nif.getInetAddresses().hasMoreElements()) return true;
			}
		} catch (SocketException ex) {
			return false;
		}
		return false;
	}

}
