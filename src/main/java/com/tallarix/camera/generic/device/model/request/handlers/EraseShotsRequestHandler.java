/*
 * Routes an erase-shots request to the preset manager's eraseShots and returns its result.
 * Requests of any other class are given an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.EraseShotsRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class EraseShotsRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof EraseShotsRequest){
			// Shots are erased through the preset manager, while whole banks are erased through
			// the bank manager.
			return cameraModel.getPresetManager().eraseShots((EraseShotsRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
