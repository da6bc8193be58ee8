/*
 * Turns a continuous velocity into separate up or down step commands. Every 100 ms the requested
 * velocity is added to an accumulator. When the accumulator's size reaches the threshold (maxVel),
 * one step is sent and the threshold is taken off, keeping the remainder. The step rate is
 * therefore proportional to the velocity. For example, with maxVel 10 and velocity 4, the
 * accumulator goes 4, 8, 12 (step, now 2), 6, 10 (step, now 0), giving 2 steps every 5 ticks. The
 * timer runs only while a non-zero velocity is requested.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VelToUpDownConverter implements IVelConverter {
		
	// Number milliseconds per tick 
	private static final int TICK_MILLIS = 100;
	
	// Nominal size of update commands to be sent to a camera - low threshold to update
	private static final int UPDATE_THRESH_MULT = 1;
	
	// Camera model
	private final AllInOneCameraModel cameraModel;
	
	// Shared camera logging reference
	private final IGenericCameraLogger log;

	// Commands to send to camera
	private final GenericCameraCommand upCmd;
	private final GenericCameraCommand downCmd;
	
	// Lock for varied data used for property change and tick thread
	private final Object converterLock = new Object();

	// Accumulator for requested motion
	private volatile int accumulator;

	// Requested axis velocity
	private volatile int reqVel;
		
	// Accumulation threshold required to make updates to camera
	private final int updateThresh;
	
	// Flag for tracking whether converter is on and processing requests or not
	private volatile boolean converterActive = false;
	
	// Convert thread (for timed actions)
	private volatile ScheduledFuture<?> tick;
	
	/**
	 * upCmd and downCmd are sent unchanged each time, so each step is the same fixed command.
	 */
	public VelToUpDownConverter(AllInOneCameraModel cameraModel, GenericCameraCommand upCmd, GenericCameraCommand downCmd, int maxVel) {
		this.cameraModel = cameraModel;
		log = cameraModel.getLogger();
		this.upCmd = upCmd;
		this.downCmd = downCmd;
		// A request equal to maxVel gives one step per tick, and anything larger still gives at
		// most one step per tick. A maxVel of 0 makes every active tick send a step.
		this.updateThresh = maxVel * UPDATE_THRESH_MULT;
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
			// Repeating the same velocity does nothing, so the accumulator is not disturbed.
			if (reqVel != newVelReq) {
				// Zero stops the timer. stopConverter also sets reqVel to 0, which matches the
				// value assigned below.
				if (converterActive && newVelReq == 0) {
					stopConverter();
				}
				else if (!converterActive && newVelReq != 0) {
					 // The first tick runs at once on the executor, but it blocks on converterLock
					 // until this method returns, so it sees the new reqVel.
					 startConverter();
				}
				else if (reqVel * newVelReq < 0) {
					// Reset accumulator if change to opposite direction requested
					accumulator = 0;
				}
				// A change of size in the same direction keeps the accumulator, so the progress
				// built up toward the next step carries over.
				reqVel = newVelReq;
			}
		}
	}
	
	private void startConverter() {
		// Each start begins from an empty accumulator, so motion left over from an earlier request
		// cannot cause a step.
		accumulator = 0;
    	converterActive = true;
		tick = AllInOneCameraModel.getExecutorService().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				onTick();
			}
		}, 0L, TICK_MILLIS, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Callers hold converterLock, so this cannot interleave with a tick's accumulate-and-send
	 * decision.
	 */
	private void stopConverter() {
    	converterActive = false;
    	if (tick != null) {
    		tick.cancel(false);
    		tick = null;
    	}
    	// Clearing reqVel means a tick that was already scheduled adds nothing.
    	reqVel = 0;
	}
	
	/**
	 * Public, but it only acts while the converter is active with a non-zero velocity, so an extra
	 * call just advances the accumulator one tick.
	 */
	public void onTick() {
		
		GenericCameraCommand cmd = null;
		
		// Increase (or decrease) accumulator by target velocity
		synchronized(converterLock) {
			
			// Only accumulate while converter active with a requested velocity
    		if (converterActive && reqVel != 0) {

    			// Increase accumulated requested motion by target velocity
    			accumulator += reqVel;
    			
    			// If enough valued has been accumulated to warrant update request, do so
    			if (Math.abs(accumulator) >= updateThresh) {
    				
    				// Send up or down command as appropriate and subtract threshold value
					if (accumulator > 0) {
						// Only the threshold is taken off, not the whole accumulator. This keeps
						// the remainder for the next step, which sets the average step rate.
						cmd = upCmd;
						accumulator -= updateThresh;	
					}
					else {
						cmd = downCmd;
						accumulator += updateThresh;							
					}
			
    			}
    		}
		}
		
		// Send command with status lock released
		if (cmd != null) {

	    	// Update camera with command
	    	GenericCommandSender cmdSender = cameraModel.getCommandSender();
	    	// The send happens outside the lock, so a slow send does not hold up setVelRequest or
	    	// close.
	    	if (cmdSender != null) {
	    		cmdSender.sendCommandToCamera(cmd);
	    	}
		}			
			
	}
	
}
