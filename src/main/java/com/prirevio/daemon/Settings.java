package com.prirevio.daemon;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * The program's settings: settings.properties, shipped with the main code, where a system property of the same name
 * overrides each value.
 */
@Component
public class Settings {

	private static final Properties defaults = new Properties();

	static {
		try (InputStream in = Settings.class.getResourceAsStream("/settings.properties")) {
			defaults.load(in);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * @return the system property of that name, else the value in settings.properties, else null
	 */
	public static String get(String key) {
		return System.getProperty(key, defaults.getProperty(key));
	}

	public boolean isMapPort() {
		return Boolean.parseBoolean(get("nat.mapPort"));
	}

	/**
	 * @return the port the web server listens on
	 */
	public int getPort() {
		return Integer.parseInt(get("http.port"));
	}

	/**
	 * @return the port outside callers use while port mapping is off
	 */
	public int getExternalPort() {
		return Integer.parseInt(get("http.externalPort"));
	}

}
