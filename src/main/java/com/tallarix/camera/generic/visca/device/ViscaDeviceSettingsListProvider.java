/*
 * Adds one hidden port setting to the camera connection settings, shown as a spinner whose default
 * is the VISCA port and checked by a string validator.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.CameraSettingType;
import com.tallarix.camera.generic.device.ICameraSettingsListProvider;

import java.util.Arrays;
import java.util.List;

public class ViscaDeviceSettingsListProvider implements ICameraSettingsListProvider {

	private static final CameraSettingType.ISettingValidator PORT_VALIDATOR = new CameraSettingType.ISettingValidator() {
		@Override
		public boolean validate(Object requestedValue) {
			if (!(requestedValue instanceof String)) {
				return false;
			}
			// Accepted input is any String whose trimmed form Integer.parseInt accepts: " 52381 "
			// passes, while "", "abc" or a non-String value fail.
			String requestedStr = ((String)requestedValue).trim();
			if (requestedStr.length() <= 0) {
				return false;
			}
			try {
				Integer.parseInt(requestedStr);
				return true;
			}
			catch (NumberFormatException e) { }
			return false;
		}		
	};

	private static final int MIN_PORT = 1;
	private static final int MAX_PORT = 65535;
	private static final int DEFAULT_VISCA_PORT = 52381;	
	/**
	 * The spinner values are, in order, minimum, maximum and default.
	 */
	private static final Integer[] DEFAULT_VISCA_PORT_SPINNER = new Integer[] {MIN_PORT, MAX_PORT, DEFAULT_VISCA_PORT};	

	public static final CameraSettingType CMD_PORT_SETTING_TYPE = CameraSettingType.getHiddenCameraSettingType("&Port", "port",
			"SPINNER", DEFAULT_VISCA_PORT_SPINNER, PORT_VALIDATOR);
	
	@Override
	public List<CameraSettingType> getExtraSettings(String cameraModel) {
		// cameraModel is ignored, so every model gets the same single setting, in a fixed-size
		// list.
		return Arrays.asList(CMD_PORT_SETTING_TYPE);
	}
}
