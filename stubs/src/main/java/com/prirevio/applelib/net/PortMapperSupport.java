package com.prirevio.applelib.net;

import com.prirevio.daemon.Settings;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the native port-mapping support, which cannot load here: available as setting stub.portMapperAvailable
 * says.
 */
@Component
public class PortMapperSupport {

	public boolean isAvailable() {
		return Boolean.parseBoolean(Settings.get("stub.portMapperAvailable"));
	}

}
