/*
 * Creates an FR7 camera device for a slot; the cameraModel string is not used, so every model name
 * yields the same device type.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

/**
 * Factory creating Sony FR7 camera slot devices.
 *
 */
public class SonyFr7CameraDeviceFactory implements ICameraFactory {

	@Override
	public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame frame, ConnectionSettings cameraSettings) {
		return new SonyFr7CameraDevice(slotNum, frame, cameraSettings);
	}

}
