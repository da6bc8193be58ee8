/*
 * Builds a SonyBrcH900CameraDevice for the given slot, frame and connection settings; the
 * requested model string is not used, so every call yields the same device type.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

public class SonyBrcH900CameraDeviceFactory implements ICameraFactory {

	@Override
	public GenericCameraDevice createCamera(final String cameraModel, final int slotNum, final GenericCameraFrame frame,
			final ConnectionSettings cameraSettings) {
		return new SonyBrcH900CameraDevice(slotNum, frame, cameraSettings);
	}

}
