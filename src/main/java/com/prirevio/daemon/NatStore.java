/*
 * Holds the NAT mapper in use and the last port of each mapper. They are loaded after injection
 * from the properties file that the setting nat.stateFile names and written back by save. A
 * missing file or key leaves the field null, and save omits null fields, so a null survives a save
 * and reload.
 */
package com.prirevio.daemon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * The port mapping kept between starts: the mapper that worked and the last port of each mapper. Loaded from the
 * state file at start, written by Daemon.saveState.
 */
@Component
public class NatStore {

	private NatMapper natMapper;
	private Integer lastPmpPort;
	private Integer lastUpnpPort;

	@Inject
	Settings settings;

	private Logger logger = Logger.getLogger(getClass());

	@PostConstruct
	public void load() throws IOException {
		File file = getFile();
		if (!file.exists()) return;
		Properties state = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			state.load(in);
		}
		String mapper = state.getProperty("natMapper");
		// A name that is no NatMapper constant, or a port that is no integer, throws and fails the
		// bean's creation.
		natMapper = mapper == null ? null : NatMapper.valueOf(mapper);
		lastPmpPort = toInteger(state.getProperty("lastPmpPort"));
		lastUpnpPort = toInteger(state.getProperty("lastUpnpPort"));
		logger.debug("loaded " + state + " from " + file);
	}

	public void save() throws IOException {
		Properties state = new Properties();
		if (natMapper != null) state.setProperty("natMapper", natMapper.name());
		if (lastPmpPort != null) state.setProperty("lastPmpPort", lastPmpPort.toString());
		if (lastUpnpPort != null) state.setProperty("lastUpnpPort", lastUpnpPort.toString());
		File file = getFile();
		// getAbsoluteFile in getFile keeps getParentFile non-null for a bare file name, so the
		// folders can be made.
		file.getParentFile().mkdirs();
		// Opening the stream truncates the file, so each save replaces the whole state.
		try (OutputStream out = new FileOutputStream(file)) {
			state.store(out, null);
		}
	}

	private File getFile() {
		return new File(Settings.get("nat.stateFile")).getAbsoluteFile();
	}

	private static Integer toInteger(String value) {
		return value == null ? null : Integer.valueOf(value);
	}

	public NatMapper getNatMapper() {
		return natMapper;
	}

	public void setNatMapper(NatMapper natMapper) {
		this.natMapper = natMapper;
	}

	public Integer getLastPmpPort() {
		return lastPmpPort;
	}

	public void setLastPmpPort(Integer lastPmpPort) {
		this.lastPmpPort = lastPmpPort;
	}

	public Integer getLastUpnpPort() {
		return lastUpnpPort;
	}

	public void setLastUpnpPort(Integer lastUpnpPort) {
		this.lastUpnpPort = lastUpnpPort;
	}

}
