package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

/**
 * This is the CanonN700Camera factory class that should be used when adding
 * a new Canon N700 camera to the camera hub.
 */
public class CanonN700CameraDeviceFactory implements ICameraFactory {
    @Override
    public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame cameraFrame, ConnectionSettings deviceSettings) {
        // The cameraModel argument is ignored; every call builds an N700 device regardless of the
        // model string.
        return new CanonN700CameraDevice(slotNum, cameraFrame, deviceSettings);
    }
}
