/*
 * Turns a continuous velocity into a speed-carrying up or down command. While a non-zero velocity
 * is requested, a command is sent every 100 ms, with speed equal to the velocity's size divided by
 * scaleFactor and raised to at least 1. There is no accumulator, so a change of direction takes
 * effect on the next tick without any reset. For example, with scaleFactor 4, velocity -9 sends
 * the down OID with speed 2, and velocity 3 sends the up OID with speed 1.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VelToUpDownWithSpeedConverter implements IVelConverter {
		
	// Number milliseconds per tick 
	private static final int TICK_MILLIS = 100;
	
	// Camera model
	private final AllInOneCameraModel cameraModel;
	
	// Shared camera logging reference
	private final IGenericCameraLogger log;

	// Command OIDs to send to camera
	private final String upOid;
	private final String downOid;
	
	// Divisor scaling requested velocity to command speed
	private final int scaleFactor;
	
	// Lock for varied data used for property change and tick thread
	private final Object converterLock = new Object();

	// Requested axis velocity
	private volatile int reqVel;
	
	// Flag for tracking whether converter is on and processing requests or not
	private volatile boolean converterActive = false;
	
	// Convert thread (for timed actions)
	private ScheduledFuture<?> tick;
	
	/**
	 * The OIDs are stored as strings, and a new command is built on every tick to carry the
	 * current speed.
	 */
	public VelToUpDownWithSpeedConverter(AllInOneCameraModel cameraModel, String upOid, String downOid, int scaleFactor) {
		this.cameraModel = cameraModel;
		log = cameraModel.getLogger();
		this.upOid = upOid;
		this.downOid = downOid;
		this.scaleFactor = scaleFactor;
		this.reqVel = 0;
		this.converterActive = false;
	}

	@Override
	public void close() {
		synchronized(converterLock) {
			if (converterActive) {
				stopConverter();
			}
		}
	}
	
	/**
	 * Sets the requested target velocity
	 * @param newVelReq requested velocity
	 */
	@Override
	public void setVelRequest(int newVelReq) {
		synchronized(converterLock) {
			// Repeating the same velocity changes nothing. A new non-zero velocity is picked up by
			// the next tick.
			if (reqVel != newVelReq) {
				if (converterActive && newVelReq == 0) {
					stopConverter();
				}
				else if (!converterActive && newVelReq != 0) {
					 // The first tick runs at once but blocks on converterLock until reqVel has
					 // been set below.
					 startConverter();
				}
				reqVel = newVelReq;
			}
		}
	}
	
	private void startConverter() {
		// Called only under converterLock, from setVelRequest.
		converterActive = true;
		tick = AllInOneCameraModel.getExecutorService().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				onTick();
			}
		}, 0L, TICK_MILLIS, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Cancelling without interrupting lets a tick that is already running finish. Its command may
	 * still be sent after stopping.
	 */
	private void stopConverter() {
    	converterActive = false;
    	if (tick != null) {
    		tick.cancel(false);
    		tick = null;
    	}
    	// With reqVel at 0 and the flag cleared, a late tick builds no command.
    	reqVel = 0;
	}
	
	/**
	 * Public, but it does nothing unless the converter is active with a non-zero velocity.
	 */
	public void onTick() {
		
		GenericCameraCommand cmd = null;
		
		// Build command from requested velocity
		synchronized(converterLock) {
			
			// Only send command while converter is active
    		if (!converterActive) { 
    			// Do nothing
    		}
    		else if (reqVel > 0) {
    			
    			// Scale requested velocity to speed for positive direction
    			int velToSend = reqVel / scaleFactor;
    			
    			// Integer division truncates toward zero. Without this floor, any velocity smaller
    			// than scaleFactor would send a speed of 0.
    			if (velToSend == 0) velToSend = 1;
    			
    			cmd = new GenericCameraCommand(upOid, velToSend);
    			
    		}
    		else if (reqVel < 0) {
    			
    			// Scale requested velocity to speed for negative direction
    			int velToSend = -1 * reqVel / scaleFactor;
    			
    			// The negation happens before the division, so the speed is positive. For example,
    			// -9 becomes 9 / 4 = 2 before this floor is checked.
    			if (velToSend == 0) velToSend = 1;
    			    			
    			cmd = new GenericCameraCommand(downOid, velToSend);
    		}
			
		}
		
		// Send command with status lock released
		if (cmd != null) {

	    	// Update camera with command
	    	GenericCommandSender cmdSender = cameraModel.getCommandSender();
	    	// The send happens outside the lock, so a slow send does not delay velocity changes or
	    	// close.
	    	if (cmdSender != null) {
	    		cmdSender.sendCommandToCamera(cmd);
	    	}
		}			
			
	}
	
}
