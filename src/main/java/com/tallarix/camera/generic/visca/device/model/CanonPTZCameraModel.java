package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.canon.device.CanonX300CameraDevice;
import com.tallarix.camera.generic.visca.device.CanonPTZCameraDevice;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Model that handles Canon PTZ devices, which differ from other devices by
 * only providing one combined WS Pan/Tilt command. This is handled by the
 * custom axis manager. The invert Horizontal and invert Vertical settings
 * are also listened for here, as they have to be applied to the Pan and
 * Tilt values.
 */
public class CanonPTZCameraModel extends AllInOneCameraModel {

	public CanonPTZCameraModel(CanonPTZCameraDevice device) {
		super(device);
	}

	protected CanonPTZCameraModel(CanonX300CameraDevice device) {
		super(device);
	}

	@Override
	protected AllInOneAxisManager createAxisManager() {
		return new CanonPTZAxisManager(this);
	}
	
	/**
	 * Adds the invert options to the parent's list so this model is notified when they change.
	 */
	@Override
	protected String[] getParamListenerList() {

		List<String> paramList = new ArrayList<String>(
				Arrays.asList(super.getParamListenerList()));
		paramList.add("camera.joystick.invert.horizontal");
		paramList.add("camera.joystick.invert.vertical");
		return paramList.toArray(new String[paramList.size()]);
	}
	
	@Override
	public void paramChanged(Param<?> param) {

		boolean handled = true;
		String oidstr = param.getOid().toString();
		
		// The invert options go to the axis manager; every other oid is passed to the parent.
		switch (oidstr) {
		
		case "camera.joystick.invert.horizontal":
		case "camera.joystick.invert.vertical":
			this.onAxisOptionChanged(param);
			break;
		default:
			handled = false;
		}
		
		if (!handled) {
			super.paramChanged(param);
		}
	}
}
