package com.prirevio.log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * A logger that can log a message only when it differs from the last one logged under the same key.
 */
public class IfChangedLogger extends Logger {

	private final Map<String, String> lastMessages = new HashMap<String, String>();

	protected IfChangedLogger(String name) {
		super(name);
	}

	/**
	 * Logs the message at info level if it differs from the last message of that key.
	 * 
	 * @return true if the message was new for the key and so was logged
	 */
	public synchronized boolean infoIfChanged(String key, String message) {
		if (lastMessages.containsKey(key) && Objects.equals(lastMessages.get(key), message)) {
			return false;
		}
		lastMessages.put(key, message);
		info(message);
		return true;
	}

}
