package com.tallarix.camera.generic.visca.device.model;

/**
 * Interface implemented by various entities handling pan/tilt velocity
 * conversions. All devices do NOT support having separate velocity 
 * requests for pan and tilt. Some cameras can handle a decoded velocity 
 * value encoded into a single request. For other camera, the pan/tilt 
 * velocity needs to be mapped into a specific move action. 
 *
 */
public interface IVelConverter {

	/**
	 * Handle a request to set the pan/tilt velocity
	 * @param encodedVelocityData
	 */
	void setVelRequest(int encodedVelocityData);
	
	/**
	 * Close/release resources as needed
	 */
	void close();
}
