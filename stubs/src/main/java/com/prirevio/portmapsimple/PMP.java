package com.prirevio.portmapsimple;

/**
 * Stand-in for the NAT-PMP library, which cannot run here: maps ports on the simulated Router.
 */
public class PMP {

	/** NAT-PMP result codes. */
	private static final int NOT_AUTHORISED = 2;
	private static final int NETWORK_FAILURE = 3;
	private static final int OUT_OF_RESOURCES = 4;

	private boolean notAuthorised;
	private Integer lastErrorCode;
	private String lastError;

	public boolean ok() {
		if (Router.get().pmpPresent()) return true;
		fail(NETWORK_FAILURE, "no NAT-PMP gateway found");
		return false;
	}

	/**
	 * Maps externalPort, or another free port if it is taken, or with remove true removes our mapping of externalPort.
	 * @return the external port mapped or removed, or 0
	 */
	public int map_externalPort_protocol_remove(int internalPort, int externalPort, PortMapSimple.Protocol protocol, boolean remove) {
		Router router = Router.get();
		notAuthorised = false;
		lastErrorCode = null;
		lastError = null;
		if (!router.pmpPresent()) return fail(NETWORK_FAILURE, "no NAT-PMP gateway found");
		if (remove) return router.unmap(externalPort, protocol) ? externalPort : 0;
		if (!router.pmpAuthorised()) {
			notAuthorised = true;
			return fail(NOT_AUTHORISED, "not authorised: the gateway refused the mapping");
		}
		int port = router.map(internalPort, externalPort, protocol, null, Router.Via.PMP, true);
		if (port == 0) return fail(OUT_OF_RESOURCES, "no free external port");
		return port;
	}

	private int fail(int code, String error) {
		lastErrorCode = code;
		lastError = error;
		return 0;
	}

	public boolean notAuthorised() {
		return notAuthorised;
	}

	public Integer lastErrorCode() {
		return lastErrorCode;
	}

	public String lastError() {
		return lastError;
	}

	public String publicIp() {
		return Router.get().pmpPresent() ? Router.get().externalIp() : null;
	}

}
