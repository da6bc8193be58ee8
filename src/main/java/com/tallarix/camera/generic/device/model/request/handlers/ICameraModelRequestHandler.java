package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;

/**
 * Interface to represent a camera model request handler.
 *
 */
public interface ICameraModelRequestHandler{
	/**
	 * Handle a generic camera model request.
	 * @param cameraModel camera model to process request against.
	 * @param request request to process.
	 * @return the processed request carrying its response.
	 */
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request);
}
