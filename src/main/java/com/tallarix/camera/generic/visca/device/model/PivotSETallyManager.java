package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.gear.param.Param;

/**
 * Tally manager for the PivotSE.
 * 
 * The tally is driven through the tally colour command:
 * red tally uses colour 2, green tally uses colour 1 and
 * tally off uses colour 0. The cached tally on/off value
 * is set to 2 when active and 3 when inactive.
 * 
 */
public class PivotSETallyManager extends ViscaTallyManager {

	/**
	 * Constructor
	 * @param cameraModel
	 */
	public PivotSETallyManager(AllInOneCameraModel cameraModel) {
		super(cameraModel);		
	}
	
	/**
	 * Set tally state on the camera directly
	 * @param setActive
	 * @param tallyOnColour colour to send when the tally is active
	 */
	private void setTallyOnCamera(boolean setActive, int tallyOnColour) {
		// The tally on/off cache holds 2 when active and 3 when inactive, not a plain boolean.
		int onOff = setActive ? 2 : 3;
		// When inactive the colour is always 0, whatever colour was passed in.
		int colour = setActive ? tallyOnColour : 0;
		
		AllInOneCameraModel cameraModel = this.getCameraModel();
		
		/*
		 * Send commands directly to the command sender without updating
		 * params or model state details
		 */
		Param<?> tallyParam = 
				this.getCameraModel().locateParam("camera.tally");
		// Nothing is sent on a camera without a "camera.tally" param.
		if (tallyParam != null) {
			GenericCameraCommand tallyCommand = 
					new GenericCameraCommand(
						"camera.tally", colour);
			GenericCommandSender cmdSender = this.getCameraModel().getCommandSender();
			if (cmdSender != null) {
				boolean successful =
						cmdSender.sendCommandToCamera(tallyCommand);
				if (successful) {
					// Only update caches if the command was sent
					cameraModel.setParamValue("camera.tally.on", onOff, false);
					cameraModel.setParamValue("camera.tally", colour, false);
				}
			}
		}
	}

	@Override
	protected void setRedTallyOnCamera(boolean redActive, boolean greenActive) {
		/*
		 * Red takes priority; otherwise the green state is shown.
		 */
		if (redActive) {
			// Red wins when both are active; when red is off, the green state drives the same
			// command with colour 1.
			setTallyOnCamera(redActive, 2);
		} else {
			setTallyOnCamera(greenActive, 1);
		}
	}


}
