package com.tallarix.camera.generic.device;

import java.util.List;

/** Implemented by classes which represent camera types, to provide a list of settings
 * that can be used to configure the corresponding camera types
 *
 */
public interface ICameraSettingsListProvider {

	/** Returns the settings associated with the specified camera model.
	 * 
	 * @param cameraModel Name of the camera model to return settings for, if applicable (if getCameraModel() on the instance object returns one of the individual supported model names)
	 * @return
	 */
	public List<CameraSettingType> getExtraSettings(String cameraModel);
}
