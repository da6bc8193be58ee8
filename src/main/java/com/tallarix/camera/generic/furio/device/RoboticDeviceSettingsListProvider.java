package com.tallarix.camera.generic.furio.device;

import com.tallarix.camera.generic.device.CameraSettingType;
import com.tallarix.camera.generic.device.ICameraSettingsListProvider;

import java.util.Arrays;
import java.util.List;

/**
 * A settings list provider for furio robotic camera systems.
 * 
 * Allows us to add the furio head ports.
 */
public class RoboticDeviceSettingsListProvider implements ICameraSettingsListProvider {

    /**
     * Gets the settings required for a given camera type.
     * 
     * @param cameraModel The camera model
     * @return The list of settings required by that camera type
     */
    @Override
    public List<CameraSettingType> getExtraSettings(String cameraModel) {
        // add the furio head command and status port settings
        return Arrays.asList(RoboticDevice.CMD_PORT_SETTING_TYPE, RoboticDevice.STATUS_PORT_SETTING_TYPE);
    }

}
