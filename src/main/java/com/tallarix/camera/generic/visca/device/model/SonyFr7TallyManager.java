/*
 * Keeps the red and green tally lights on by resending the "on" command. When a light is turned
 * on, value 2 is sent and the light is marked active. The first light to turn on starts one shared
 * repeating task that resends 2 every 5 seconds for each active light. When a light is turned off,
 * value 3 is sent and its flag is cleared, and the task is cancelled once neither light is active.
 * The flags and the task handle are changed only inside synchronized methods, so the periodic task
 * and the on/off calls see them consistently.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.gear.param.Param;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SonyFr7TallyManager extends ViscaTallyManager {

	// How often the tick repeats
	private static final int TALLY_TICK_SECS = 5;
	
	// Flags for whether the tally timer and each tally light are active
	private boolean tallyActive = false;
	/**
	 * True while the red light should be kept on by the periodic resend.
	 */
	private boolean redTallyActive = false;
	private boolean greenTallyActive = false;

	// Tick
	private ScheduledFuture<?> tallyTick = null; 

	/**
	 * Class managing data and end behaviors of tally lights for Sony FR7 cameras
	 * Subclasses should override as needed
	 */
	public SonyFr7TallyManager(AllInOneCameraModel cameraModel) {
		super(cameraModel);
	}

	@Override
	protected void setRedTallyOnCamera(boolean redActive, boolean greenActive) {

		// The red light depends only on redActive. The green state passed in is not used.
		setTallyLightOnCamera("camera.tally.on", true, redActive);
	}

	@Override
	protected void setGreenTallyOnCamera(boolean redActive, boolean greenActive) {

		setTallyLightOnCamera("camera.tally.green.on", false, greenActive);
	}

	/**
	 * Sets tally light on camera
	 * @param oid Red or Green tally side
	 * @param isRed whether the red tally is being set
	 * @param newVal whether the tally light is switched on
	 */
	private void setTallyLightOnCamera(String oid, boolean isRed, boolean newVal) {

		AllInOneCameraModel model = getCameraModel();
		GenericCommandSender cmdSender = model.getCommandSender();
		// If the model has no such parameter, nothing is sent and the timer state is left alone.
		Param<?> param = model.locateParam(oid);

		// Only send if the parameter exists on the model
		if (param != null) {

			int valToSet; 

			// Initiate schedule task when switching on tally light
			if (newVal) {
				startTallyToCamera(isRed);
				// Value 2 means on and 3 means off, the same values ViscaTallyManager uses.
				valToSet = 2;
			}
			// Stop the tally task when switching tally off
			else {
				stopTallyToCamera(isRed);
				valToSet = 3;
			}

			// Send command to camera, update stored value
			GenericCameraCommand cmd = new GenericCameraCommand(oid, valToSet);
			if (cmdSender != null) {
				cmdSender.sendCommandToCamera(cmd);
			}
			// The stored value is updated even if there is no sender or the send fails.
			model.setParamValue(oid, valToSet, false);
		}
	}

	/**
	 * Runs every 5 seconds to resend tally on commands to the camera
	 */
	private synchronized void updateTallyOnCamera() {

		// Only "on" states are resent. Once a light is off its flag is cleared, so it is left out.
		if (redTallyActive) {
			int valToSet = 2;
	
			// Send command to camera
			GenericCameraCommand cmd = new GenericCameraCommand("camera.tally.on", valToSet);
			getCameraModel().getCommandSender().sendCommandToCamera(cmd);
		}

		if (greenTallyActive) {
			int valToSet = 2;
	
			// Send command to camera
			GenericCameraCommand cmd = new GenericCameraCommand("camera.tally.green.on", valToSet);
			getCameraModel().getCommandSender().sendCommandToCamera(cmd);
		}
	}

	/**
	 * Starts schedule task for sending tally on commands to camera every 5 seconds
	 */
	private synchronized void startTallyToCamera(boolean isRed) {

		if (isRed) {
			redTallyActive = true;
		} else {
			greenTallyActive = true;
		}

		// There is only one timer. For example, red on starts it, and green on just sets its flag.
		// Red off then keeps the timer because green is still active, and green off cancels it.
		if (!tallyActive) {
			getCameraModel().getLogger().info("Starting timer to send tally on to camera every 5s.");
			tallyActive = true;

			
			// The first resend comes after 5 seconds, because the caller has already sent the
			// initial command.
			tallyTick = AllInOneCameraModel.getExecutorService().scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					updateTallyOnCamera();
				}
			}, TALLY_TICK_SECS, TALLY_TICK_SECS, TimeUnit.SECONDS);
		}
	}

	/**
	 * Stops sending tally on commands to camera every 5 seconds
	 */
	private synchronized void stopTallyToCamera(boolean isRed) {

		boolean otherActive;
		if (isRed) {
			redTallyActive = false;
			otherActive = greenTallyActive;
		} else {
			greenTallyActive = false;
			otherActive = redTallyActive;
		}

		// The timer stops only when no other light still needs resending.
		if (tallyActive && !otherActive) {
			tallyActive = false;
			
			if (tallyTick != null) {
				getCameraModel().getLogger().info("Stopping timer to send tally on to camera every 5s.");
				// Passing false lets a resend that is already running finish instead of
				// interrupting it.
				tallyTick.cancel(false);
				tallyTick = null;
			}
		}
	}
	
}
