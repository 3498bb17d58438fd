package com.prirevio.portmapsimple;

import com.prirevio.daemon.Settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Stand-in for the home router, which is not here: one simulated router with a port-mapping table, shared by UpnpMini
 * and PMP. Its presence, addresses and the ports others have taken come from the stub.router.* settings.
 */
public final class Router {

	/** The protocol that made a mapping. */
	public enum Via { UPNP, PMP }

	/** One entry of the table. */
	public record Mapping(int internalPort, String localIp, String description, Via via) {}

	private record Key(int externalPort, PortMapSimple.Protocol protocol) {}

	private static final Router instance = new Router();
	private static final Logger logger = Logger.getLogger(Router.class);

	private final Map<Key, Mapping> table = new HashMap<>();

	private Router() {
	}

	public static Router get() {
		return instance;
	}

	/**
	 * Maps externalPort to internalPort of this machine. If externalPort is taken and tryOthers is true, the next free
	 * port above it is mapped instead.
	 * @return the external port mapped, or 0 if none could be
	 */
	public synchronized int map(int internalPort, int externalPort, PortMapSimple.Protocol protocol, String description, Via via, boolean tryOthers) {
		int port = externalPort;
		while (port > 0 && port <= 65535 && !isFreeFor(port, protocol, internalPort)) {
			port = tryOthers ? port + 1 : 0;
		}
		if (port < 1 || port > 65535) port = 0;
		if (port > 0) table.put(new Key(port, protocol), new Mapping(internalPort, localIp(), description, via));
		logger.debug(via + " map " + internalPort + "->" + externalPort + "/" + protocol + ": " + port);
		return port;
	}

	/**
	 * Removes the mapping of externalPort if this machine made it.
	 * @return whether there was such a mapping
	 */
	public synchronized boolean unmap(int externalPort, PortMapSimple.Protocol protocol) {
		Key key = new Key(externalPort, protocol);
		Mapping mapping = table.get(key);
		boolean ours = mapping != null && Objects.equals(mapping.localIp(), localIp());
		if (ours) table.remove(key);
		logger.debug("unmap " + externalPort + "/" + protocol + ": " + ours);
		return ours;
	}

	/** @return the mapping of externalPort, or null */
	public synchronized Mapping mapping(int externalPort, PortMapSimple.Protocol protocol) {
		return table.get(new Key(externalPort, protocol));
	}

	/** Empties the table. */
	public synchronized void clear() {
		table.clear();
	}

	private boolean isFreeFor(int port, PortMapSimple.Protocol protocol, int internalPort) {
		if (takenPorts().contains(port)) return false;
		Mapping mapping = table.get(new Key(port, protocol));
		return mapping == null || (Objects.equals(mapping.localIp(), localIp()) && mapping.internalPort() == internalPort);
	}

	private static Set<Integer> takenPorts() {
		Set<Integer> ports = new HashSet<>();
		String value = Settings.get("stub.router.takenPorts");
		if (value == null) return ports;
		for (String part : value.split(",")) {
			if (!part.isBlank()) ports.add(Integer.parseInt(part.trim()));
		}
		return ports;
	}

	public boolean upnpPresent() {
		return Boolean.parseBoolean(Settings.get("stub.router.upnp"));
	}

	public boolean pmpPresent() {
		return Boolean.parseBoolean(Settings.get("stub.router.pmp"));
	}

	public boolean pmpAuthorised() {
		return Boolean.parseBoolean(Settings.get("stub.router.pmpAuthorised"));
	}

	public String externalIp() {
		return Settings.get("stub.router.externalIp");
	}

	public String privateIp() {
		return Settings.get("stub.router.privateIp");
	}

	/** @return the address of this machine on the router's network */
	public String localIp() {
		return Settings.get("stub.router.localIp");
	}

	public String name() {
		return Settings.get("stub.router.name");
	}

}
