package com.prirevio.farsuite;

import com.prirevio.daemon.Settings;
import com.prirevio.webjimbo.shared.WebjimboConstants;

import org.springframework.stereotype.Component;

/**
 * The application suite this program belongs to.
 */
@Component
public class Suite {

	public String appName() {
		return WebjimboConstants.APP_NAME;
	}

	/**
	 * @return the id of the main bundle, the domain of its user defaults
	 */
	public String mainBundleId() {
		return Settings.get("webjimbo.mainBundleId");
	}

}
