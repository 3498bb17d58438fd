package com.prirevio.daemon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Keeps the time of the latest network activity of each kind.
 */
@Component
public class NetworkServices {

	private final Map<String, Long> lastActivity = new ConcurrentHashMap<String, Long>();

	private Logger logger = Logger.getLogger(getClass());

	public void notifyActivity(String key) {
		lastActivity.put(key, System.currentTimeMillis());
		logger.debug(key);
	}

}
