/*
 * Sets up this camera model with its own axis manager and listens for three extra option
 * parameters. Changes to those three go to onAxisOptionChanged, and every other parameter change
 * falls through to the superclass.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.visca.device.SonyFr7CameraDevice;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SonyFr7CameraModel extends AllInOneCameraModel {

	public SonyFr7CameraModel(SonyFr7CameraDevice device) {
		super(device);
	}

	@Override
	protected AllInOneAxisManager createAxisManager() {
		return new SonyFr7AxisManager(this);
	}

	@Override
	protected String[] getParamListenerList() {

		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
		// be added to.
		List<String> paramList = new ArrayList<>(Arrays.asList(super.getParamListenerList()));

		// Camera Options (other)
		paramList.add("paintbox.iris.fixed.step");
		paramList.add("camera.joystick.invert.horizontal");
		paramList.add("camera.joystick.invert.vertical");

		return paramList.toArray(new String[paramList.size()]);
	}

	@Override
	public void paramChanged(Param<?> param) {

		// Start with assumption that will be handled here
		boolean handled = true;

		// Check for axis option changes handled locally
		String id = param.getOid().toString();
		// A switch on a String needs compile-time constant case labels, so these OIDs must stay
		// literal strings or constants.
		switch(id) { // Note: all OIDs must be constants

			case "paintbox.iris.fixed.step":
			case "camera.joystick.invert.horizontal":
			case "camera.joystick.invert.vertical":
					// All three options take the same path, and the axis manager tells them apart
					// by OID.
					onAxisOptionChanged(param);
					break;
			default:
				handled = false;
		}

		// Pass to superclass if not handled here
		if (!handled) {
			super.paramChanged(param);
		}
	}

}
