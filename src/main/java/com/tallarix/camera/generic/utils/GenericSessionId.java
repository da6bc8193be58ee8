package com.tallarix.camera.generic.utils;

import com.tallarix.camera.generic.device.ISessionId;

/**
 * The integer session id handed out by GenericSessionIdManager. Two instances with the same id
 * are equal, since getSessionId(int) hands out new instances.
 */
public class GenericSessionId implements ISessionId {

	private final int sessionId;

	public GenericSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public int intValue() {
		return sessionId;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof GenericSessionId) && (((GenericSessionId) o).sessionId == sessionId);
	}

	@Override
	public int hashCode() {
		return sessionId;
	}

	@Override
	public String toString() {
		return "Session " + sessionId;
	}
}
