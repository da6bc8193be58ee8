/*
 * Creates a BRC-AM7 camera device for a given slot and frame. The requested model string plays no
 * part, so every call yields this device type.
 */
package com.tallarix.camera.generic.visca.device.sony;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

/**
 * Factory class for creating Sony BRC-AM7 camera instances.
 */
public class SonyAm7CameraDeviceFactory implements ICameraFactory
{
	@Override
	public GenericCameraDevice createCamera(String cameraModel, int slotNum, 
											GenericCameraFrame frame, ConnectionSettings cameraSettings)
	{
		// cameraModel is not passed on; the connection settings become the device's settings.
		return new SonyAm7CameraDevice(slotNum, frame, cameraSettings);
	}

}
