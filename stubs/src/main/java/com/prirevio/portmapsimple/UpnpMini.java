package com.prirevio.portmapsimple;

/**
 * Stand-in for the UPnP port-mapping library, which cannot run here: maps ports on the simulated Router.
 */
public class UpnpMini {

	/** UPnP's ConflictInMappingEntry. */
	private static final int CONFLICT = 718;
	/** Used when no UPnP router answers. */
	private static final int NO_ROUTER = -1;

	private boolean tryOtherExternalPorts;
	private Integer lastMappingErrorCode;
	private String lastError;
	private final StringBuilder log = new StringBuilder();

	public boolean found() {
		boolean found = Router.get().upnpPresent();
		log("discover: " + (found ? "found" : "none"));
		return found;
	}

	public void setTryOtherExternalPorts(boolean tryOtherExternalPorts) {
		this.tryOtherExternalPorts = tryOtherExternalPorts;
	}

	/** @return the external port mapped, or 0 on failure */
	public int map(int internalPort, int externalPort, PortMapSimple.Protocol protocol, String description) {
		String what = "map " + internalPort + "->" + externalPort + "/" + protocol + ": ";
		Router router = Router.get();
		if (!router.upnpPresent()) return fail(what, NO_ROUTER, "no UPnP router found");
		int port = router.map(internalPort, externalPort, protocol, description, Router.Via.UPNP, tryOtherExternalPorts);
		if (port == 0) return fail(what, CONFLICT, "external port " + externalPort + " is in use");
		lastMappingErrorCode = null;
		lastError = null;
		log(what + "ok " + port);
		return port;
	}

	private int fail(String what, int code, String error) {
		lastMappingErrorCode = code;
		lastError = error;
		log(what + error + " (" + code + ")");
		return 0;
	}

	public void unmap(int externalPort, PortMapSimple.Protocol protocol) {
		boolean removed = Router.get().upnpPresent() && Router.get().unmap(externalPort, protocol);
		log("unmap " + externalPort + "/" + protocol + ": " + (removed ? "ok" : "no such mapping"));
		if (!removed) throw new IllegalStateException("no mapping of ours on " + externalPort + "/" + protocol);
	}

	public Integer lastMappingErrorCode() {
		return lastMappingErrorCode;
	}

	public String lastError() {
		return lastError;
	}

	public String routerExternalIp() {
		return Router.get().externalIp();
	}

	public String localIpForMapping() {
		return Router.get().localIp();
	}

	public String routerPrivateIp() {
		return Router.get().privateIp();
	}

	public String routerName() {
		return Router.get().name();
	}

	/** @return the operations of this instance, one a line */
	public String log() {
		return log.toString();
	}

	private void log(String line) {
		log.append(line).append('\n');
	}

}
