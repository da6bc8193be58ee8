package com.tallarix.camera.generic.device;

import com.tallarix.common.connection.ConnectionSettings;

/**
 * ICameraFactory represents objects which can turn a configuration string into
 * a camera instance.
 *
 */
public interface ICameraFactory {
	
	/** Creates a new instance of this class of camera.
	 * 
	 * @param manufacturerModelName String containing the manufacturer name and model, used to identify the specific type of camera to create. Note that any matching camera type must be the correct type for the specified connectionSettings property.
	 * @param slot The slot for the newly created camera
	 * @param frame The frame this camera will be added to
	 * @param connectionSettings the connection settings from which a camera instance should be created
	 * @return
	 */
	public abstract GenericCameraDevice createCamera(String manufacturerModelName, int slot, GenericCameraFrame frame, ConnectionSettings connectionSettings);
}
