package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.protocol.RossPTZ12GProtocolAdapter;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

/**
 * AxisManager implementation for 12G based Canon PTZ cameras. These differ from
 * other cameras as they don't provide separate groups for Pan and Tilt speed - 
 * instead they provide a single WS pan and tilt group which encodes both.
 * 
 */
public class CanonPTZAxisManager extends AllInOneAxisManager {

	/**
	 * Volatile because option changes and velocity requests may arrive on different threads.
	 */
	private volatile boolean invertPan;
	private volatile boolean invertTilt;
	
	private static final int IRIS_MIN_VALUE = 0;
	private static final int IRIS_MAX_VALUE = 15;
	
	/**
	 * Constructor
	 * @param cameraModel
	 */
	public CanonPTZAxisManager(AllInOneCameraModel cameraModel) {
		super(cameraModel);
	}

	/**
	 * handles a velocity request
	 * @param command (CGI OID and new value)
	 * @return  always null; the combined command is sent from here
	 */
	@Override
	protected GenericCameraCommand handlePanTiltRequest(GenericCameraCommand command) {
		
		// Canon PTZ cameras accept only a combined pan/tilt velocity, so a single-axis request is
		// merged with the other axis's current value before anything is sent.
		GenericCameraCommand retCommand = null;

		String tgtOid = command.getOidString();
		int tgtVal = (Integer)(command.getValue());
		
		AllInOneDevice device = this.getDevice();
		ParamNumber panParam = 
				(ParamNumber)device.locateParam("ptzjoystick.vel.pan");
		ParamNumber tiltParam = 
				(ParamNumber)device.locateParam("ptzjoystick.vel.tilt");
		ParamNumber combParam = 
				(ParamNumber)device.locateParam("ptzjoystick.vel.pantilt");
		Param<?> tgtParam = device.locateParam(tgtOid);

		int panVal = 0;
		int tiltVal = 0;
		int combVal = 0;
		int combValToCam = 0;
		
		try {
			
			if ((tgtOid.equals("ptzjoystick.vel.pan"))
			||  (tgtOid.equals("ptzjoystick.vel.tilt"))) {
				
				/*
				 * A request to set only one value so we need to merge that
				 * value with the value for the other axis.
				 */
				// set the target value
				tgtParam.setValue(device, tgtVal, 0, Param.UpdateType.SetResponse);
				
				// now obtain the values for both axis
				panVal = (Integer)panParam.getValue(0);
				tiltVal = (Integer)tiltParam.getValue(0);
				
				// calculate the combined value;
				combVal = RossPTZ12GProtocolAdapter.getCombinedVelFromPanTilt(panVal, tiltVal);
				
				// and set and send that value
				combParam.setValue(device, combVal, 0, Param.UpdateType.SetResponse);				
				
				// compensate for invert pan/tilt settings
				int panValToCam = (getInvertPan()) ? panVal * -1 : panVal;
				int tiltValToCam = (getInvertTilt()) ? tiltVal * -1 : tiltVal;
				combValToCam = RossPTZ12GProtocolAdapter.getCombinedVelFromPanTilt(panValToCam, tiltValToCam);
				retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", combValToCam);
			
			} else if (tgtOid.equals("ptzjoystick.vel.pantilt")) {

				combVal = tgtVal;								
				
				// decode pan and tilt
				panVal = RossPTZ12GProtocolAdapter.getPanFromCombinedVel(combVal);
				tiltVal = RossPTZ12GProtocolAdapter.getTiltFromCombinedVel(combVal);

				// set all params so that we can display current values
				panParam.setValue(device, panVal, 0, Param.UpdateType.SetResponse);
				tiltParam.setValue(device, tiltVal, 0, Param.UpdateType.SetResponse);
				combParam.setValue(device, combVal, 0, Param.UpdateType.SetResponse);
				
				// compensate for invert pan/tilt settings
				int panValToCam = (getInvertPan()) ? panVal * -1 : panVal;
				int tiltValToCam = (getInvertTilt()) ? tiltVal * -1 : tiltVal;

				// recalculate and send compensated value
				combValToCam = RossPTZ12GProtocolAdapter.getCombinedVelFromPanTilt(panValToCam, tiltValToCam);
				retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", combValToCam);
			}
			
			// send the composite command if any
			if (retCommand != null) {
				// The command is sent here, so null is returned to stop the caller from sending
				// anything further.
				this.getCameraModel().getCommandSender().sendCommandToCamera(retCommand);
			}
			
		} catch (NullPointerException | ParameterEncodingException e) {
			device.getLogger().exception(e, 
				"When updating parameters after request to change " + tgtOid);
		}
		
		return null;
	}
	
	/**
	 * Handle option changes for:
	 * 1) Invert Horizontal
	 * 2) Invert Vertical
	 * Anything else is farmed out to our parent class
	 */
	@Override
	public void handleAxisOptionChanged(Param<?> param) {

		boolean handled = true;
		String strOid = param.getOid().getStrOID();
		
		if (strOid.equals("camera.joystick.invert.horizontal")) {
			
			Object invertHorizObj = param.getValue(0);
			if ((invertHorizObj != null)
			&&  (invertHorizObj instanceof Integer)) {
				// Only the integer value 1 turns inversion on; any other integer turns it off, and
				// non-integer values leave it as it was.
				setInvertPan(((Integer)invertHorizObj).intValue() == 1);
			}

		} else if (strOid.equals("camera.joystick.invert.vertical")) {
			
			Object invertVertObj = param.getValue(0);
			if ((invertVertObj != null)
			&&  (invertVertObj instanceof Integer)) {
				setInvertTilt(((Integer)invertVertObj).intValue() == 1);
			}
		} else {
			handled = false;
		}

		if (!handled) {
			super.handleAxisOptionChanged(param);
		}
	}
		
	/**
	 * Our override will call super.initAxisOptionData for all possible
	 * topology options. Then add additional topology options used ONLY by 
	 * Canon PTZ Cameras. 
	 */
	@Override
	protected void initAxisOptionData() {

		// init for all possible topology overlay options
		super.initAxisOptionData();
		
		// compensate for Canon PTZ cameras
		Param<?> invertHorizParam = 
				this.getCameraModel().locateParam("camera.joystick.invert.horizontal");
		// Reading the current invert options at start-up means velocities are compensated before
		// any option change arrives.
		this.handleAxisOptionChanged(invertHorizParam);
		Param<?> invertVertParam = 
				this.getCameraModel().locateParam("camera.joystick.invert.vertical");
		this.handleAxisOptionChanged(invertVertParam);
	}

	protected boolean getInvertPan() {
		return invertPan;
	}

	protected void setInvertPan(boolean invertPan) {
		this.invertPan = invertPan;
	}

	protected boolean getInvertTilt() {
		return invertTilt;
	}

	protected void setInvertTilt(boolean invertTilt) {
		this.invertTilt = invertTilt;
	}	
}
