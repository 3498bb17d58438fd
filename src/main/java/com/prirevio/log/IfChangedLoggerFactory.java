/*
 * Shares one stateless factory whose makeNewLoggerInstance gives log4j an IfChangedLogger when a
 * name has no logger yet.
 */
package com.prirevio.log;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Makes IfChangedLogger instances for Logger.getLogger(name, factory).
 */
public class IfChangedLoggerFactory implements LoggerFactory {

	private static final IfChangedLoggerFactory instance = new IfChangedLoggerFactory();

	public static IfChangedLoggerFactory getInstance() {
		return instance;
	}

	@Override
	public Logger makeNewLoggerInstance(String name) {
		return new IfChangedLogger(name);
	}

}
