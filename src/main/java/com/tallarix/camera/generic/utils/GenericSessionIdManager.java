/*
 * Hands out integer session ids to hosts and records which host owns each active id. All id
 * allocation and map access happen under mapLock on the one shared instance returned by
 * getSessionIdManager. Ids count up from 1; after the counter wraps, allocation skips ids still
 * held. Release succeeds only for the host object that registered the id, and 0 serves as the
 * invalid id.
 */
package com.tallarix.camera.generic.utils;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericSessionHost;
import com.tallarix.camera.generic.device.IGenericSessionIdManager;
import com.tallarix.camera.generic.device.ISessionId;

import java.util.HashMap;
import java.util.Map;

public class GenericSessionIdManager implements IGenericSessionIdManager {

	/**
	 * Zero is below MIN_SESSION_ID, so the allocator never issues it.
	 */
	public static final GenericSessionId INVALID_SESSION_ID = new GenericSessionId(0);
	
	private static GenericSessionIdManager manager;
	private static final int MIN_SESSION_ID = 1;
	private static final int MAX_SESSION_ID = Integer.MAX_VALUE;
	
	private IGenericCameraLogger log;
	private int nextSessionId = MIN_SESSION_ID;
	/**
	 * Stays false until the first wrap, keeping allocation a plain increment. Once set, it is
	 * never cleared.
	 */
	private volatile boolean doRepeatCheck = false;
	private Object mapLock = new Object();
	private Map<Integer,IGenericSessionHost> activeSessions = new HashMap<Integer,IGenericSessionHost>();
	
	public static synchronized GenericSessionIdManager getSessionIdManager() {
		if (manager == null) {
			manager = new GenericSessionIdManager();			
		}
		return manager;
	}
	
	private GenericSessionIdManager() {
		log = GenericCameraLogger.getLogger("Session ID Manager");
	}
	
	@Override
	public ISessionId getSessionId(IGenericSessionHost host) {
		int sId;
		synchronized (mapLock) {
			sId = getNextSessionId();
			// If we have had to cycle, make sure Id is unique
			if (doRepeatCheck) {
				while (activeSessions.containsKey(sId)) {
					sId = getNextSessionId();
				}
			}
			activeSessions.put(sId, host);
		}	
		log.info("Host " + host.getHostName() + " has registered session Id " + sId);
		return new GenericSessionId(sId);
	}

	@Override
	public void releaseSessionId(ISessionId sessionId, IGenericSessionHost host) {
		boolean success = false;
		int sId = sessionId.intValue();
		IGenericSessionHost sessionHost;
		synchronized (mapLock) {
			sessionHost = activeSessions.get(sId);
			// This is a reference comparison, so a different host object with the same name is
			// refused.
			if ((sessionHost != null) && (sessionHost == host)) {
				activeSessions.remove(sId);
				success = true;
			}			
		}
		if (success) {
			log.info("Host " + host.getHostName() + " has released session Id " + sId);
		}
		else if (sessionHost != null) {
			log.error("Request from host " + host.getHostName() + " to release session Id " + sId
					+  " rejected: Session registered to host "
					+ sessionHost.getHostName());
		}
		else {
			log.error("Request from host " + host.getHostName() + " to release session Id " + sId
					+  " rejected: Session not registered.");	
		}
	}

	@Override
	public ISessionId getInvalidSessionId() {
		return INVALID_SESSION_ID;
	}

	@Override
	public boolean isInvalidSessionId(ISessionId sessionId) {
		if (sessionId.intValue() == INVALID_SESSION_ID.intValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the current counter and advances it. When the counter reaches MAX_SESSION_ID it
	 * resets to 1, so Integer.MAX_VALUE - 1 is the largest id issued. Callers hold mapLock,
	 * because nothing else guards nextSessionId.
	 */
	private int getNextSessionId() {
		int sId = nextSessionId;
		nextSessionId++;
		if (nextSessionId == MAX_SESSION_ID) {
			log.warn("Reached max session ID - cycling to start");
			doRepeatCheck = true;
			nextSessionId = MIN_SESSION_ID;
		}
		return sId;
	}

	@Override
	public ISessionId getSessionId(int sessionInt) {
		
		synchronized (mapLock) {

			// An id not currently registered, including one already released, yields
			// INVALID_SESSION_ID rather than null.
			if (activeSessions.containsKey(sessionInt)) {
				return new GenericSessionId(sessionInt);
			}

			return INVALID_SESSION_ID;
		}
	}

	@Override
	public IGenericSessionHost getSessionHost(int sessionId) {
		synchronized (mapLock) {
			return activeSessions.get(sessionId);
		}
	}
}
