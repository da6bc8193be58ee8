/*
 * Keeps the camera's own red tally lit. When red goes active it sends value 2 and starts a
 * repeating task on the shared executor that resends 2 every five seconds. When red goes inactive
 * it stops that task and sends 3. Start, stop and each tick share the object's monitor and the
 * tallyActive flag.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.gear.param.Param;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A tally manager driver that keeps the camera's own tally LED on, if tally on
 * is set, by resending tally on to the camera periodically.
 */
public class SonyBrcX1000TallyManager extends ViscaTallyManager {
	
	private static final int TALLY_TICK_SECS = 5;
	
	private boolean tallyActive;
	private ScheduledFuture<?> tallyTick;
	
	public SonyBrcX1000TallyManager(AllInOneCameraModel cameraModel) {
		super(cameraModel);
		tallyActive = false;
		tallyTick = null;
	}
	
	@Override
	protected void setRedTallyOnCamera(boolean redActive, boolean greenActive) {
		AllInOneCameraModel model = getCameraModel();
		GenericCommandSender cmdSender = model.getCommandSender();
		Param<?> param = model.locateParam("camera.tally.on");
		// If the model has no "camera.tally.on" parameter, nothing is sent and the timer is
		// neither started nor stopped.
		if (param != null) {
			int valToSet;
			if (redActive) {
				// red tally
				startTallyToCamera();
				valToSet = 2;
			} else {
				// no red tally
				stopTallyToCamera();
				valToSet = 3;
			}
			GenericCameraCommand cmd = new GenericCameraCommand("camera.tally.on", Integer.valueOf(valToSet));
			
			if (cmdSender != null) {
				cmdSender.sendCommandToCamera(cmd);
			}
			// The model value is updated even when no command sender is available.
			model.setParamValue("camera.tally.on", valToSet, false);
		}
	}
	
	private synchronized void updateTallyOnCamera() {
		// This runs under the same lock as stopTallyToCamera, so a tick that races a stop sends
		// nothing once tallyActive is cleared.
		if (tallyActive) {
			int valToSet = 2;
			GenericCameraCommand cmd = new GenericCameraCommand("camera.tally.on", Integer.valueOf(valToSet));
			GenericCommandSender cmdSender = getCameraModel().getCommandSender();
			if (cmdSender != null) {
				cmdSender.sendCommandToCamera(cmd);
			}
		}
	}

	private synchronized void startTallyToCamera() {
		// Because of this guard, repeated red-on calls schedule at most one task, and the first
		// resend comes TALLY_TICK_SECS after the start.
		if (!tallyActive) {
			getCameraModel().getLogger().info("Starting timer to send tally on to camera every 5s.");
			// keep resending tally on so the tally light stays on continuously
			tallyActive = true;
			tallyTick = AllInOneCameraModel.getExecutorService().scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					updateTallyOnCamera();
				}},
					TALLY_TICK_SECS, TALLY_TICK_SECS, TimeUnit.SECONDS);
		}
	}
	
	private synchronized void stopTallyToCamera() {
		if (tallyActive) {
			tallyActive = false;
			if (tallyTick != null) {
				// cancel(false) does not interrupt a tick that is already running; that tick then
				// finds tallyActive false and sends nothing.
				tallyTick.cancel(false);
				tallyTick = null;
			}
		}
	}

}
