/*
 * Wraps an SLF4J logger so each message carries a camera id prefix and a short level tag, and is
 * filtered by a per-instance level. Instances are cached per id in a static map guarded by
 * logLock, so getLogger returns the same object for the same id across threads. Each message
 * method passes only when the current level is at least its own. Exceptions are always logged,
 * with a stack trace only at DEBUG.
 */
package com.tallarix.camera.generic.utils;

import com.tallarix.camera.generic.device.IGenericCameraLogger;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide terse and distinguishable logging messages
 *
 */
public class GenericCameraLogger implements IGenericCameraLogger {
	
	/**
	 * A higher value means more verbose output, from ERROR at 0 through DEBUG at 4.
	 */
	public static enum LogLevel {
		ERROR(0), WARN(1), NORMAL(2), INFO(3), DEBUG(4);
		
		private int value;

		private LogLevel(int value) {
			this.value = value;
		}
		
		/**
		 * Linear lookup by numeric value. It returns null for anything outside 0 to 4, which
		 * setLogLevel treats as keeping the current level.
		 */
		public static LogLevel getLogLevel(int value) {
			for (LogLevel lev : LogLevel.values()) {
				if (lev.value == value) {
					return lev;
				}
			}
			return null;
		}

		/**
		 * True when this level is as verbose as refLevel or more. With the level at NORMAL (2),
		 * user needs 2 and passes, while info needs 3 and is dropped.
		 */
		public boolean atLeast(LogLevel refLevel) {
			if (value >= refLevel.value) {
				return true;
			}
			return false;
		}
		
		public int getValue() { return value; }
	}
	
	/**
	 * Starts at DEBUG, the most verbose level, so every message passes until setLogLevel lowers
	 * it.
	 */
	private LogLevel logLevel = LogLevel.DEBUG;
	private final Logger log = LoggerFactory.getLogger(GenericCameraLogger.class);
	private String cameraId;
	private static Map<String, GenericCameraLogger> loggers;
	private static Object logLock;
	
	static {
		loggers = new HashMap<String, GenericCameraLogger>();
		logLock = new Object();
	}
	
	/**
	 * Get logger associated with unique camera ID.
	 * @param cameraId - the id of the camera provided by this logger
	 * @return the logger
	 */
	public static GenericCameraLogger getLogger(String cameraId) {
		GenericCameraLogger logger = null;
		// Check and insert happen under one lock, so two threads asking for a new id never create
		// two loggers for it.
		synchronized(logLock) {
			if (loggers.containsKey(cameraId)) {
				logger = loggers.get(cameraId);
			}
			else {
				logger = new GenericCameraLogger(cameraId);
				loggers.put(cameraId, logger);
			}
		}
		
		return logger;
	}
	
	private GenericCameraLogger(String cameraId) {
		this.cameraId = cameraId;
		log.info("Created log for device " + cameraId);
	}
	
	/**
	 * Set the current log level
	 * @param newLevel Level to set
	 * @return the log level actually set, 
	 * or the current level if the requested level is outside the range
	 */
	public int setLogLevel(int newLevel) {
		LogLevel newLogLevel = LogLevel.getLogLevel(newLevel);
		if (newLogLevel != null) {
			logLevel = newLogLevel;
			log.info(cameraId + ": Log Level Changed to " + logLevel);
		}
		// For example, setLogLevel(7) keeps the current level and returns its value.
		return logLevel.getValue();
	}
	
	/**
	 * Get the current log level
	 * @return the log level
	 */
	public int getLogLevel() {
		return logLevel.getValue();
	}
	
	/**
	 * Update the ID reported in the logs
	 * @param cameraId the new camera ID
	 */
	public void updateCameraId(String cameraId) {
		log.info("Updating camera ID to " + cameraId);
		// The static map still holds this instance under the id it was created with, so getLogger
		// with the new id builds a separate logger.
		this.cameraId = cameraId;
	}

	@Override
	public void error(String message) {
		// ERROR has the lowest value, so this check passes at every level.
		if (logLevel.atLeast(LogLevel.ERROR)) {
			log.error(cameraId + " ERROR: " + message);
		}
	}

	@Override
	public void warn(String message) {
		if (logLevel.atLeast(LogLevel.WARN)) {
			log.warn(cameraId + " WARNING: " + message);
		}
	}

	@Override
	public void user(String message) {
		if (logLevel.atLeast(LogLevel.NORMAL)) {
			log.info(cameraId + " U: " + message);
		}
	}

	@Override
	public void info(String message) {
		if (logLevel.atLeast(LogLevel.INFO)) {
			log.info(cameraId + " I: " + message);
		}
	}

	@Override
	public void debug(String message) {
		if (logLevel.atLeast(LogLevel.DEBUG)) {
			// debug and user messages both go out at SLF4J info level; only the D or U tag tells
			// them apart.
			log.info(cameraId + " D: " + message);
		}
	}

	@Override
	public void exception(Exception e, String message) {
		// Always log exceptions
		log.error("Exception " + e + " (" + e.getMessage() + ") when: " + message);
		if (logLevel.atLeast(LogLevel.DEBUG)) {
			e.printStackTrace();
		}
	}
	
	public static String getByteString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		// Produces uppercase hex with no separators; for example, bytes 0x0A and 0xFF give "0AFF".
		return DatatypeConverter.printHexBinary(bytes);
	}
}
