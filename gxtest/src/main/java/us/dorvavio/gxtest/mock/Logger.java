/*
 * Writes a message to an optional logger at debug level and, on request, to standard output. The
 * four-argument form prints "level: context: msg" to the console.
 */
package us.dorvavio.gxtest.mock;

import com.genexus.diagnostics.core.ILogger;

public class Logger{

	public static void log(ILogger LOGGER, String level, String context, String msg) {
		log(LOGGER, String.format("%s: %s: %s", level, context, msg), true);
	}
	
	public static void log(ILogger LOGGER, String message) {
		log(LOGGER, message, false);
	}
	
	public static void log(ILogger LOGGER, String message, boolean toSystemOut) {
		if (LOGGER != null) {
			LOGGER.debug(message);
		}
		if (toSystemOut) {
			System.out.println(message);
		}
	}
}
