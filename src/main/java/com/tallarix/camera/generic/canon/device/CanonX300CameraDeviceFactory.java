/*
 * Creates a CanonX300CameraDevice whatever model name is requested, ignoring cameraModel, and
 * gives it the CanonX300.ogjson resource, loaded relative to the device class, as its device
 * resource stream.
 */
package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

public class CanonX300CameraDeviceFactory implements ICameraFactory {
	
	@Override
	public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame nodeContainer,
			ConnectionSettings cameraSettings) {
		return new CanonX300CameraDevice(slotNum, nodeContainer, cameraSettings, CanonX300CameraDevice.class.getResourceAsStream("templates/CanonX300.ogjson"));
	}

}
