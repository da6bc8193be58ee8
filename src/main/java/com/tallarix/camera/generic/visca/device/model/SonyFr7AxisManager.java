/*
 * Turns axis requests into commands for this camera model. Iris velocity goes through a speed
 * converter that scales it down by 4. A fixed iris button sends the configured step size. Pan and
 * tilt requests of any form are combined into one pan/tilt command. Three option parameters (iris
 * step, horizontal invert, vertical invert) are read once in initAxisOptionData and again on each
 * change. Both paths go through handleAxisOptionChanged, so the parsing is the same. Inversion is
 * applied only to the value sent to the camera. The stored pan, tilt and combined parameters keep
 * the operator's uninverted values.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.protocol.SonyFr7ProtocolAdapter;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

public class SonyFr7AxisManager extends AllInOneAxisManager {

	/**
	 * Divisor for the iris speed converter. For example, a requested iris velocity of 10 gives
	 * speed 10 / 4 = 2, and any magnitude from 1 to 3 is raised to the minimum speed of 1.
	 */
	private static final int IRIS_VEL_SCALING_FACTOR = 4;
	
	/**
	 * Starts at 0 and stays there until the iris step parameter supplies an Integer value.
	 */
	private int irisStep;

	/**
	 * Volatile so that a change written by the option handler is seen by whichever thread handles
	 * the next pan/tilt request.
	 */
	private volatile boolean invertPan;
	private volatile boolean invertTilt;
	
	/**
	 * Class managing data for Sony FR7 axes with override of behaviors
	 * specific to this model
	 * Subclasses should override as needed
	 */
	public SonyFr7AxisManager(AllInOneCameraModel cameraModel) {
		super(cameraModel);
	}
	
	/**
	 * Gets new converter instance for transforming 
	 * iris velocity to up/down commands
	 */
	@Override
	protected IVelConverter createIrisConverter() {
		// Iris velocity becomes repeated increment or decrement commands carrying a speed, sent
		// every 100 ms while the velocity is non-zero. They are not the accumulated single steps
		// of VelToUpDownConverter.
		return new VelToUpDownWithSpeedConverter(getCameraModel(), "paintbox.iris.control.inc", "paintbox.iris.control.dec", IRIS_VEL_SCALING_FACTOR);
	}
	
	/**
	 * Gets iris open/close single-step command for iris fixed button
	 */
	@Override
	protected GenericCameraCommand handleIrisUpDownRequest(GenericCameraCommand command) {
		// Keeps the request's OID but replaces its value with the configured step. Whatever value
		// the button sent is discarded.
		return new GenericCameraCommand(command.getOidString(), Integer.valueOf(getIrisStep()));
	}

	/**
	 * Gets the share camera step size for iris increase or decrease commands
	 */
	protected int getIrisStep() {
		return irisStep;
	}

	/**
	 * Sets the share camera step size for iris increase or decrease commands
	 */
	protected void setIrisStep(int irisStep) {
		this.irisStep = irisStep;
	}

	/**
	 * Reads initial axis option values from the model parameters
	 */
	@Override
	protected void initAxisOptionData() {
		// The superclass options are read first, then the three options specific to this model.
		super.initAxisOptionData();
		
		//Get iris step size from model parameter value 
		Param<?> irisStepParam = getCameraModel().locateParam("paintbox.iris.fixed.step");
		// Goes through the same handler as live changes, so a value found at start-up is applied
		// exactly as a later change would be.
		handleAxisOptionChanged(irisStepParam);	
		
		Param<?> invertHorizParam = getCameraModel().locateParam("camera.joystick.invert.horizontal");
		handleAxisOptionChanged(invertHorizParam);
		
		Param<?> invertVertParam = getCameraModel().locateParam("camera.joystick.invert.vertical");
		handleAxisOptionChanged(invertVertParam);
	}

	@Override
	public void handleAxisOptionChanged(Param<?> param) {
		
		// Any OID not matched below clears this flag and is passed to the superclass.
		boolean handled = true; // Start with assumption that option will be handled here

		// Update handling to match expected value
		String optionOid = param.getOid().getStrOID();
		if (optionOid.equals("paintbox.iris.fixed.step")) {
			Object stepValObj = param.getValue(0); 
			// A value that is not an Integer is ignored, and the previous step size stays in
			// effect.
			if (stepValObj instanceof Integer) {
				setIrisStep((int) (Integer) stepValObj);
				getCameraModel().getLogger().info("Setting iris step size to " + getIrisStep());
			}	
		} 
		else if (optionOid.equals("camera.joystick.invert.horizontal")) {
			Object invertObj = param.getValue(0);
			if (invertObj instanceof Integer) {
				// Only the value 1 turns inversion on. Any other Integer, such as 0 or 2, turns it
				// off.
				setInvertPan(((int)(Integer)invertObj) == 1);
			}
		}
		else if (optionOid.equals("camera.joystick.invert.vertical")) {
			Object invertObj = param.getValue(0);
			if (invertObj instanceof Integer) {
				setInvertTilt(((int)(Integer)invertObj) == 1);
			}
		}
		else {
			handled = false;
		}

		if (!handled) {
			// Options this class does not know are handled by the parent axis manager.
			super.handleAxisOptionChanged(param);
		}
	}

	/** 
	 * Determines whether pan input is inverted
	 */
	protected boolean getInvertPan() {
		return invertPan;
	}

	/** 
	 * Sets whether pan input is inverted
	 */
	protected void setInvertPan(boolean invert) {
		invertPan = invert;
	}
	
	/**
	 * Determines whether tilt input is inverted
	 */
	protected boolean getInvertTilt() {
		return invertTilt;
	}

	/**
	 * Sets whether tilt input is inverted
	 */
	protected void setInvertTilt(boolean invert) {
		invertTilt = invert;
	}
	
	/**
	 * Updates Pan/Tilt values and sends the combined command to the camera
	 * Separate command passed from external UI for full axis may contain the following OIDs:
	 * ptzjoystick.vel.pantilt  or  ptzjoystick.vel.pan  or  ptzjoystick.vel.tilt
	 */
	@SuppressWarnings("Duplicates")
	@Override
	protected GenericCameraCommand handlePanTiltRequest(GenericCameraCommand command) {

		GenericCameraCommand retCommand = null;
		String tgtOid = command.getOidString();
		// The request value is read as an int whether it is a single axis velocity or an already
		// combined pan/tilt value.
		int tgtVal = (int) command.getValue();
		
		// Telemetry response parameters on model with stored values
		AllInOneDevice device = this.getDevice();
		// These three parameters hold the uninverted values the operator asked for, so they read
		// back the same whatever the invert settings are.
		ParamNumber panParam = (ParamNumber) device.locateParam("ptzjoystick.vel.pan");
		ParamNumber tiltParam = (ParamNumber) device.locateParam("ptzjoystick.vel.tilt");
		ParamNumber combParam = (ParamNumber) device.locateParam("ptzjoystick.vel.pantilt");
		Param<?> tgtParam = device.locateParam(tgtOid);
		
		// Pan, tilt, and combined values to be sent to model
		int panVal = 0;
		int tiltVal = 0;
		int combVal = 0;

		// Pan and tilt values that take into account inversion selections
		int panValToCam = 0;
		int tiltValToCam = 0;
		int combValToCam = 0;
				
		// Update internal model data and compute signed pan and tilt values from device commands
		try {
			
			// A single-axis request stores its new value, then reads both axes back. The combined
			// value is rebuilt from both, so the axis that was not changed keeps its last
			// velocity.
			if (tgtOid.equals("ptzjoystick.vel.pan") || tgtOid.equals("ptzjoystick.vel.tilt")) {
				
				// Pan and tilt individually handled the same way
				tgtParam.setValue(device, Integer.valueOf(tgtVal), 0, Param.UpdateType.SetResponse);
				panVal = (Integer) panParam.getValue(0);
				tiltVal = (Integer) tiltParam.getValue(0);

				// Combined value calculated and set 
				combVal = SonyFr7ProtocolAdapter.getCombinedVelFromPanTilt(panVal, tiltVal);
				combParam.setValue(device, combVal, 0, Param.UpdateType.SetResponse);
				
				// Command to camera
				panValToCam = getInvertPan() ? panVal * -1 : panVal;
				tiltValToCam = getInvertTilt() ? tiltVal * -1 : tiltVal;	
				combValToCam = SonyFr7ProtocolAdapter.getCombinedVelFromPanTilt(panValToCam, tiltValToCam);
				// A single-axis request still reaches the camera as one combined pan/tilt command.
				retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", combValToCam);
				
			}
			else if (tgtOid.equals("ptzjoystick.vel.pantilt")) {

				// Get pan and tilt from combined value
				combVal = tgtVal;
				// A combined request is split back into pan and tilt, so the individual parameters
				// stay in step with it.
				panVal = SonyFr7ProtocolAdapter.getPanFromCombinedVel(combVal);
				tiltVal = SonyFr7ProtocolAdapter.getTiltFromCombinedVel(combVal);

				// Set individual params on model
				panParam.setValue(device, panVal, 0, Param.UpdateType.SetResponse);
				tiltParam.setValue(device, tiltVal, 0, Param.UpdateType.SetResponse);
				combParam.setValue(device, combVal, 0, Param.UpdateType.SetResponse);

				// Command to camera
				panValToCam = getInvertPan() ? panVal * -1 : panVal;
				tiltValToCam = getInvertTilt() ? tiltVal * -1 : tiltVal;
				combValToCam = SonyFr7ProtocolAdapter.getCombinedVelFromPanTilt(panValToCam, tiltValToCam);
				retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", combValToCam);
							
			}
			
			// For any other OID no command is built, so nothing is sent.
			if (retCommand != null) {
				this.getCameraModel().getCommandSender().sendCommandToCamera(retCommand);
			}
												
		} catch (NullPointerException | ParameterEncodingException ex) {
			// A missing parameter or value, or a failed encoding, is logged here and not thrown.
			// Steps already done before the failure are not undone.
			device.getLogger().exception(ex, "When updating parameters after request to change " + tgtOid);
		}
		
		// Always null: any command has already been sent directly above, so the caller has nothing
		// more to send.
		return null; // Already updated camera with this command
	}

	/**
	 * Handles special control values; the one-push focus trigger is passed through unchanged
	 */
	@Override
	protected GenericCameraCommand handleSpecialControlValues(GenericCameraCommand sourceCmd) {
		
		// The one-push focus trigger skips the superclass special-value handling and goes out
		// exactly as received. Every other OID is delegated.
		GenericCameraCommand command = sourceCmd;
		String tgtOid = command.getOidString();

		// One-push focus trigger is returned as is
		if (tgtOid.equals("ptzjoystick.focus.onepush.trigger")) {
		}
		else {
			return super.handleSpecialControlValues(sourceCmd);
		}

		return command;
	}

}
