/*
 * Controls the red tally on all-in-one cameras by sending "camera.tally.on" with value 2 for on or
 * 3 for off. Nothing is sent if the model lacks that parameter or has no command sender. The
 * stored parameter is updated only when the send reports success, so it reflects what the camera
 * accepted. getCameraModel narrows the base model type so that model-specific calls are available.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.gear.param.Param;

public class ViscaTallyManager extends TallyManager {

	/**
	 * Class managing tally lighting functionality for all-in-one cameras with override of behaviors
	 * specific to this model
	 * Subclasses should override as needed
	 */
	public ViscaTallyManager(AllInOneCameraModel cameraModel) {
		super(cameraModel);
	}

	/**
	 * Gets camera model;
	 * Type cast to subclass interface
	 */
	@Override
	protected AllInOneCameraModel getCameraModel() {
		// The constructor takes only an AllInOneCameraModel, so this cast matches the model passed
		// in.
		return (AllInOneCameraModel) super.getCameraModel();
	}

	@Override
	protected void setRedTallyOnCamera(boolean redActive, boolean greenActive) {

		// redActive alone decides the value sent. greenActive is not used here.
		AllInOneCameraModel model = getCameraModel();
    	GenericCommandSender cmdSender = model.getCommandSender();
    	Param<?> param = model.locateParam("camera.tally.on");

    	// Only send if the parameter exists on the model
    	if (param != null) {
    		    	
	    	// 2 turns the red light on and 3 turns it off.
	    	int valToSet = redActive ? 2 : 3;
	    	GenericCameraCommand cmd = new GenericCameraCommand("camera.tally.on", valToSet);

	    	if (cmdSender != null) {
	    		boolean success = cmdSender.sendCommandToCamera(cmd);
	    		if (success) {
	    			// After a failed send the stored value is left unchanged, so it does not claim
	    			// a state the camera did not accept.
	    			model.setParamValue("camera.tally.on", valToSet, false);
	    		}
	    	}			
    	}
		
	}

}
