package com.prirevio.portmapsimple;

/**
 * Stand-in for the port-mapping library, which cannot run here: its protocol type, the protocols of a mapping.
 */
public class PortMapSimple {

	public enum Protocol {
		TCP, UDP
	}
}
