package com.tallarix.camera.generic.furio.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

/**
 * A factory for building robotic cameras.
 */
public class RoboticDeviceFactory implements ICameraFactory {

    /**
     * Creates a robotic camera object and returns it.
     * 
     * @param cameraModel    The camera model
     * @param slotNum        The slot number to be used
     * @param parentCamera   The parent camera frame of the device
     * @param cameraSettings The camera settings
     * @return The robotic device
     */

    @Override
    public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame parentCamera,
            ConnectionSettings cameraSettings) {
        // create robotic device
        return new RoboticDevice(slotNum, parentCamera, cameraSettings);
    }
}
