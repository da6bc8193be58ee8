/*
 * Turns a stream of UDP direct-control packets into PTZ control requests for the camera model, for
 * one active session at a time. Each packet carries a session id, a timestamp and per-axis
 * velocities. These are checked under controlLock against the active session and the previous
 * timestamp, and the first packet after a reset is dropped. Changed velocities are converted
 * through the axis manager and sent. The first accepted packet starts a watchdog on the shared
 * executor which, like the timestamp gap check, asks the model to reset the session when packets
 * stop; setActiveSession clears all of this state.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.furio.protocol.command.FurioUdpDirectControlCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.utils.GenericSessionIdManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Handler for the UDP Direct Control channel. Direct Control commands are
 * processed here and sent on to the Generic Camera Model as PTZ control
 * requests. Each axis works independently, but all are contained within a
 * single UDP packet, which is time-stamped.
 */
public class FurioDirectControlCommandHandler {
	/*
	 * Interval (in milliseconds) at which the timeout monitor checks
	 * for received UDP packets.
	 */
	private static final int DIRECT_CONTROL_TICK_MILLIS = 50;
		
	/*
	 * Maximum wait (in milliseconds) between received UDP packets before we give up waiting
	 * and reset the joystick session.
	 */
	private static final int DIRECT_CONTROL_TIMEOUT_MILLIS = 250;
	/**
	 * 250 ms times 1,000,000 gives 250,000,000 ns; the long literal keeps the product in long
	 * arithmetic.
	 */
	private static final long DIRECT_CONTROL_TIMEOUT_NANOS = DIRECT_CONTROL_TIMEOUT_MILLIS * 1000000L;
	
	// Guards the session state shared with the timeout monitor
	private final Object controlLock = new Object();
	/**
	 * activeSessionIdVal holds activeSessionId.intValue(), the form compared with each packet's
	 * session id and captured by the watchdog.
	 */
	private volatile ISessionId activeSessionId;
	private volatile long activeSessionIdVal;
	/**
	 * Timestamp of the last accepted packet. Gaps against it are compared with the millisecond
	 * timeout, and INVALID_TIME_STAMP means none has been accepted since the last reset.
	 */
	private volatile long lastTimestamp;
	/**
	 * Local System.nanoTime() reading at the last accepted packet, used only by the watchdog;
	 * INVALID_TIME_STAMP stops the watchdog from timing out.
	 */
	private volatile long lastPacketNanos;
	
	/**
	 * Velocity last sent per axis, reset to 0 whenever the session changes and written only under
	 * controlLock.
	 */
	private final HashMap<String, Number> storedVelocities = new HashMap<String, Number>();
	private final GenericFurioGatewayInterface gwDevice;
	private final IGenericCameraLogger log;
	private final Collection<String> axesToControl;
	private ScheduledFuture<?> controlMonitor = null;
	/**
	 * True when the handler is built, and set again only when setActiveSession cancels a running
	 * watchdog. The next packet that passes the checks just clears it.
	 */
	private boolean firstAfterReset = true;
	
	private static final long INVALID_TIME_STAMP = -1;
	
	public FurioDirectControlCommandHandler(GenericFurioGatewayInterface gwDevice, Collection<String> axesToControl) {
		this.gwDevice = gwDevice;
		this.log = gwDevice.getLogger();
		this.axesToControl = axesToControl;
		for (String axis : axesToControl) {
			storedVelocities.put(axis, 0);
		}
		// The invalid session is active until setActiveSession is called with a real one, so
		// packets are checked against its value.
		setActiveSession(GenericSessionIdManager.INVALID_SESSION_ID);		
	}

	/**
	 * Process each packet of UDP direct control data. The first packet
	 * after a reset is ignored.
	 * 
	 * Timestamps should be sequential. A change in timestamp >250ms implies
	 * we've stopped sending packets and the joystick session is reset.
	 * 
	 * @param command The furio direct control command.
	 */
	public void handleFurioDirectControlCommand(
            FurioUdpDirectControlCommand command) {
		
		long timeStamp = command.getTimestamp();
		long sessionId = command.getSessionId();
		HashMap<String, Number> argMap = new HashMap<String, Number>();
		boolean invalidSession = false, stalePacket = false, outOfSeqPacket = false;
		ISessionId requestSessionId = null;
		
		// All decisions are made inside the lock, and the logging and model request come after it,
		// so the model call never holds controlLock.
		synchronized(controlLock) {
			// Session first, then timestamps. Example with lastTimestamp 1000: 990 or 1000 is out
			// of sequence, 1300 (gap 300 > 250) is stale, 1200 is accepted.
			if (sessionId != activeSessionIdVal ) {
				invalidSession = true;
			}
			else if ((lastTimestamp != INVALID_TIME_STAMP) && ((timeStamp <= lastTimestamp) ||
					((timeStamp - lastTimestamp) > DIRECT_CONTROL_TIMEOUT_MILLIS))) {
				if (timeStamp <= lastTimestamp) {
					outOfSeqPacket = true;
				}
				else {
					stalePacket = true;
				}
			}
			else if (firstAfterReset) {
				firstAfterReset = false;
			}
			else {
				// First packet accepted for this session: the watchdog is started while
				// controlLock is still held.
				if (lastTimestamp == INVALID_TIME_STAMP) {
					log.info("Starting UDP Direct Control Monitor for session " + sessionId);
					startControlMonitorForSession(sessionId);
				}
				lastTimestamp = timeStamp;
				requestSessionId = activeSessionId;
				lastPacketNanos = System.nanoTime();					
				// Axes that pass the comparison below are copied into argMap for sending and
				// recorded as the stored velocity.
				for(String axis : axesToControl) {
					Number reqVel = command.getVel(axis);
					if (!Objects.equals(reqVel, storedVelocities.get(axis))) {
						argMap.put(axis,  reqVel);
						storedVelocities.put(axis, reqVel);						
					}
				}
			}
		}
		
		/* Logging/Model Request sent if we have changes to send */
		if (invalidSession) {
			log.debug("UDP Direct Control: invalid session " + command.getSessionId());
		}
		else if (outOfSeqPacket) {
			log.debug("UDP Direct Control: packet out of order - timestamp " +
					timeStamp +	" older than last timestamp " + lastTimestamp);
		}
		else if (stalePacket) {
			// lastTimestamp is not advanced on a stale packet, so later packets stay stale until
			// setActiveSession resets the timestamps.
			log.info("UDP Direct Control: timeout " + (timeStamp - lastTimestamp) + 
					" ms since last packet.");
			// Passes the packet's session id, which matched the active one above;
			// resetActiveSession checks it again under the lock.
			resetActiveSession(sessionId);
		}
		else if (!argMap.isEmpty()) {
			Map<String, Object> modelMap = null;
			try {
				// On a conversion failure the exception is logged and modelMap stays null, so
				// nothing is sent, though the stored velocities were already updated.
				modelMap = gwDevice.getAxisManager().convertAxisValues(argMap);
			} catch (FurioGatewayException e) {
				gwDevice.getLogger().exception(e,
						"UDP Direct Control: Conversion of axis demand failed.");
			}
			
			if ((modelMap != null) && (modelMap.size() > 0)) {
				PtzControlRequest request = new PtzControlRequest(modelMap, requestSessionId);
				ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request, 0);
				if (!resp.isSuccess())  {
					gwDevice.getLogger().debug("UDP Direct Control: Camera Model request failed with message " +
		    				resp.getMessage());
				}
			}
		}
	}
    
	/**
	 * Set the specified session as the active one for joystick control.
	 * This resets all stored velocities to 0 and sets the session
	 * to which all following PTZ control requests are attributed.
	 * Also stops any running timeout monitor.
	 * @param sessionId The session to which all UDP PTZ control requests should be attributed.
	 */
	public void setActiveSession(ISessionId sessionId) {
		log.info("UDP Direct Control: Resetting direct control session to session Id " + sessionId.intValue());
		
		/* 
		 * Store the new session and wait for its first packet.
		 * Initialize all velocities to 0 and store those values.
		 */
		synchronized(controlLock) {
			activeSessionId = sessionId;
			activeSessionIdVal = sessionId.intValue();
			// Both sentinels go back to INVALID_TIME_STAMP. A watchdog tick then cannot time out,
			// and the next accepted packet starts a new watchdog.
			lastPacketNanos = INVALID_TIME_STAMP;
			lastTimestamp = INVALID_TIME_STAMP;
			for(String axis : axesToControl) {
				storedVelocities.put(axis, 0);
			}
			if (controlMonitor != null) {
				// cancel(false) lets a tick already running finish; the channel status goes back
				// from Connected to Ready.
				controlMonitor.cancel(false);
				gwDevice.setFurioGatewayStatus(IFurioGatewayDevice.FurioChannel.UdpDirect,
						GenericProtocolAdapter.GatewayState.Ready);
				firstAfterReset = true;
				controlMonitor = null;
			}
		}
	}
	
	/**
	 * Release control for any existing session (by resetting with the
	 * invalid session Id) and send a request to release control for the
	 * session to the model.
	 */
	public void closeActiveSession() {
    	PtzControlEnableRequest request = null;
    	synchronized (controlLock) {
    		// Only a real session gets a release request. Its two flags are true, where
    		// resetActiveSession passes false for both.
    		if (!gwDevice.getSessionIdManager().isInvalidSessionId(activeSessionId)) {
    			request = new PtzControlEnableRequest(activeSessionId, true, true);
    		}
    	}
    	
    	if (request != null) {
        	log.info("UDP Direct Control: Requesting release of joystick control for session " + 
    				activeSessionIdVal);
	        gwDevice.sendRequestToCameraModel(request, 0);
    	}
    	
    	// Reached in every case, so the invalid session becomes active even when no request was
    	// sent.
    	setActiveSession(GenericSessionIdManager.INVALID_SESSION_ID);		
	}
	
	/**
	 * Request a reset of the active session from the model, if it is still
	 * the given session.
	 * 
	 * This is used by the watchdog and on stale packets when the session stops
	 * being updated.
	 * 
	 * @param sessionIdVal The intValue() of a session Id. 
	 */
	private void resetActiveSession(long sessionIdVal) {
		PtzControlEnableRequest request = null;

		synchronized (controlLock) {
			// A watchdog or stale packet for a session that has since been replaced finds a
			// different value here and sends nothing.
			if (activeSessionIdVal == sessionIdVal) {
				boolean force = false;
				boolean release = false;
				request = new PtzControlEnableRequest(activeSessionId, force, release);
			}
		}
		
		// Sent outside the lock. Local state is left as is, so the session stays active until
		// setActiveSession changes it.
		if (request != null) {
			log.info("UDP Direct Control: Sending request to reset active session for " + sessionIdVal);
			gwDevice.sendRequestToCameraModel(request, 0);
		}		
	}
	
	/**
	 * Start the control monitor for this session. If called with an existing
	 * monitor it will replace it.
	 * 
	 * @param sessionIdVal The session Id value which must continue to be active
	 *                     if the watchdog timer is not to be triggered. 
	 */
	private void startControlMonitorForSession(final long sessionIdVal) {
		// Called with controlLock held; cancelling first keeps at most one watchdog running.
		if (controlMonitor != null) {
			controlMonitor.cancel(false);
		}
		
		gwDevice.setFurioGatewayStatus(IFurioGatewayDevice.FurioChannel.UdpDirect,
				GenericProtocolAdapter.GatewayState.Connected);
		// Runs at once and then every 50 ms until cancelled. After a timeout it requests a reset
		// on each tick while lastPacketNanos stays old and the session is unchanged.
		controlMonitor = GenericFurioGatewayInterface.getExecutorService().scheduleAtFixedRate(new Runnable() {
			private long monitoredSessionIdVal = sessionIdVal;
		
			@Override
			public void run() {
				boolean timeout = false;
				
				synchronized (controlLock) {
					if ((activeSessionIdVal == sessionIdVal) && (lastPacketNanos != INVALID_TIME_STAMP)) {
						// Example: a last packet 300 ms ago gives 300,000,000 ns, above the
						// 250,000,000 ns limit.
						if (System.nanoTime() - lastPacketNanos > DIRECT_CONTROL_TIMEOUT_NANOS) {
							timeout = true;
						}
					}
				}
				
				if (timeout) {
					log.error("UDP Direct Control: Too long since last packet - aborting session " +
							monitoredSessionIdVal);
					resetActiveSession(monitoredSessionIdVal);								
				}
			}
		}, 0, DIRECT_CONTROL_TICK_MILLIS, TimeUnit.MILLISECONDS);
	}
}
