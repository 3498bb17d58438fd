package com.prirevio.daemon;

import com.prirevio.portmapsimple.PortMapSimple;
import com.prirevio.portmapsimple.Router;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the outside check whether a 443 mapping is reachable, which cannot run here: passes if setting
 * stub.checkPasses is true and the simulated Router holds a TCP mapping of 443 for this machine.
 */
@Component
public class PmpMapping {

	private static final Logger logger = Logger.getLogger(PmpMapping.class);

	private boolean passed;

	public void check() {
		Router router = Router.get();
		Router.Mapping mapping = router.mapping(443, PortMapSimple.Protocol.TCP);
		boolean mapped = mapping != null && mapping.localIp() != null && mapping.localIp().equals(router.localIp());
		passed = mapped && Boolean.parseBoolean(Settings.get("stub.checkPasses"));
		logger.debug("check of 443: mapped " + mapped + ", passed " + passed);
	}

	/** @return the result of the last check, false before any */
	public boolean passed() {
		return passed;
	}

}
