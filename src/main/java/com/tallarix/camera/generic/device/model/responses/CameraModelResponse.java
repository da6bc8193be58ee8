/*
 * Gives the response types a common abstract parent that adds nothing to the interface.
 */
package com.tallarix.camera.generic.device.model.responses;

import com.tallarix.camera.generic.device.model.ICameraModelResponse;

public abstract class CameraModelResponse implements ICameraModelResponse {
	
}
