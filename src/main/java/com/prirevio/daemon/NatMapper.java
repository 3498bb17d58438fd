package com.prirevio.daemon;

/**
 * The ways NatTraverser can map a port on the router.
 */
public enum NatMapper {
	MINIUPNP, LIBPMP
}
