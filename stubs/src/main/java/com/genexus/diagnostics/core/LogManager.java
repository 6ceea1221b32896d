package com.genexus.diagnostics.core;

import java.util.logging.Logger;

/**
 * Stand-in for the host runtime's LogManager: its loggers hand on to java.util.logging, debug as
 * FINE.
 */
public class LogManager {

	public static ILogger getLogger(Class<?> clazz) {
		Logger logger = Logger.getLogger(clazz.getName());
		return new ILogger() {
			public void info(String message) {
				logger.info(message);
			}

			public void debug(String message) {
				logger.fine(message);
			}
		};
	}
}
