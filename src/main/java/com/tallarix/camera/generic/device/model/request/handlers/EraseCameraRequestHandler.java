/*
 * Forwards an erase-camera request to the bank manager's eraseCamera and returns the result. A
 * request of another class is returned with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.EraseCameraRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class EraseCameraRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof EraseCameraRequest){
			// Erasing the camera goes through the bank manager, not the preset manager.
			return cameraModel.getBankManager().eraseCamera((EraseCameraRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
