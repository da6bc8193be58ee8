/*
 * Passes an add-bank request to the model's bank manager and returns the request object the
 * manager gives back. Any other request type gets an invalid response set on it and is returned as
 * it came in.
 */
package com.tallarix.camera.generic.furio.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.request.handlers.ICameraModelRequestHandler;
import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

/**
 * Robot Model version of the add bank request handler
 *
 */
public class RobotModelAddBankRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if (request instanceof AddBankRequest) {
			// The caller receives this returned object rather than the one passed in, so the bank
			// manager must set the response on it.
			request = cameraModel.getBankManager().addBank((AddBankRequest) request);
		}
		else {
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		}	
		return request;
	}


}
