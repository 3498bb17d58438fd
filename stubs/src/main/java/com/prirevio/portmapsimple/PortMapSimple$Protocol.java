package com.prirevio.portmapsimple;

/**
 * Stand-in for the port-mapping library's protocol type, which cannot run here: the protocols of a mapping.
 */
public enum PortMapSimple$Protocol {
	TCP, UDP
}
