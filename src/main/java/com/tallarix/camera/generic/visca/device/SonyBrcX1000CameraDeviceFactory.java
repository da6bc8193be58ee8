/*
 * Builds a SonyBrcX1000CameraDevice for the given slot, frame and connection settings; the
 * requested model string is ignored, so every call yields this one device type.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

public class SonyBrcX1000CameraDeviceFactory implements ICameraFactory {

	@Override
	public GenericCameraDevice createCamera(final String cameraModel, final int slotNum, final GenericCameraFrame frame,
			final ConnectionSettings cameraSettings) {
		return new SonyBrcX1000CameraDevice(slotNum, frame, cameraSettings);
	}

}
