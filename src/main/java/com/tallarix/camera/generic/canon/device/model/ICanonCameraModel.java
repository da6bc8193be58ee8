package com.tallarix.camera.generic.canon.device.model;

import com.tallarix.camera.generic.device.IGenericCameraLogger;

/**
 * The ICanonCameraModel interface defines a HTTP communication status extensions to the IGenericCameraModel.
 * <p>
 * Interface methods organised by usage:
 * <ul>
 * 	<li>Communication status:
 * 		<ul>
 * 			<li>{@link #setHttpCommsOffline(boolean)}</li>
 * 			<li>{@link #setHttpCommsDisconnected(boolean)}</li>
 * 			<li>{@link #setHttpCommsGood(boolean)}</li>
 * 			<li>{@link #setHttpCommsOverload(boolean)}</li>
 * 			<li>{@link #setHttpCommsAuth(boolean)}</li>
 * 		</ul>
 * 	</li>
 * 	<li>Misc:
 * 		<ul>
 * 			<li>{@link #getLogger()}</li>
 * 		</ul>
 * 	</li>
 * </ul>
 */
public interface ICanonCameraModel {

	/**
	 * Returns the IGenericCameraLogger instance defined for the model.
	 * 
	 * @return The IGenericCameraLogger instance defined for the application.
	 */
	IGenericCameraLogger getLogger();
	
	/**
	 * Method used to set the <b>Comms Status</b> parameter to <i>Offline</i>.
	 * 
	 * @param isOffline
	 * 		The boolean value indicating if the camera is offline via HTTP or not.
	 */
	void setHttpCommsOffline(boolean isOffline);
	
	/**
	 * Method used to set the <b>Comms Status</b> parameter to <i>Disconnected</i>.
	 * 
	 * @param isDisconnected
	 * 		The boolean value indicating if the camera is disconnected or not.
	 */
	void setHttpCommsDisconnected(boolean isDisconnected);
	
	/**
	 * Method used to set the <b>Comms Status</b> parameter to <i>Good</i> if there is a good HTTP connection state.
	 * 
	 * @param isGood
	 * 		The boolean value indicating if there is a good connection to the camera.
	 */
	void setHttpCommsGood(boolean isGood);
	
	/**
	 * Method used to set the <b>Comms Status</b> parameter to <i>Overloaded</i>.
	 * 
	 * @param isOverloaded
	 * 		The boolean value indicating if the camera is overloaded with commands.
	 */
	void setHttpCommsOverload(boolean isOverloaded);
	
	/**
	 * Method used to set the <b>Comms Status</b> parameter to <i>Authorisation <b>ERROR</b></i>.
	 * 
	 * @param isBad
	 * 		The boolean value indicating if there is a authorisation problem with the HTTP connection to the camera.
	 */
	void setHttpCommsAuth(boolean isBad);
	
}
