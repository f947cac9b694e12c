/*
 * Sends library messages to one java.util.logging logger named after this class, with info at INFO
 * and errors at SEVERE. A throwable is logged with its toString as the message and its stack trace
 * attached.
 */
package tw.tool.helper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日誌，經由 java.util.logging
 */
public class LogHelper {

	private static final Logger LOGGER = Logger.getLogger(LogHelper.class.getName());

	private LogHelper() {
	}

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void error(String message) {
		LOGGER.severe(message);
	}

	public static void error(Throwable t) {
		LOGGER.log(Level.SEVERE, String.valueOf(t), t);
	}
}
