package com.genexus.diagnostics.core;

/**
 * Stand-in for the host runtime's ILogger.
 */
public interface ILogger {

	void info(String message);

	void debug(String message);
}
