package com.prirevio.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Converts IP addresses between text and InetAddress.
 */
public class Addresses {

	/**
	 * @return the address of an IP literal, or null for null or text that is no IP address
	 */
	public static InetAddress parse(String address) {
		if (address == null || !address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.%]*")) return null;
		try {
			return InetAddress.getByName(address);
		} catch (UnknownHostException ex) {
			return null;
		}
	}

	public static String format(InetAddress address) {
		return address == null ? null : address.getHostAddress();
	}

	/**
	 * @return the addresses of this machine's interfaces that are up
	 */
	public static List<String> localAddresses() {
		List<String> addresses = new ArrayList<String>();
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp()) continue;
				for (InetAddress address : Collections.list(nif.getInetAddresses())) addresses.add(format(address));
			}
		} catch (SocketException ex) {
			addresses.add(ex.toString());
		}
		return addresses;
	}

}
