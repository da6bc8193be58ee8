/*
 * Routes a delete-preset request to the preset manager's deleteShot and returns what it returns.
 * Requests of any other class are returned with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class DeletePresetRequestHandler implements ICameraModelRequestHandler{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof DeletePresetRequest){
			// Presets are handled through the preset manager, while bank requests go to the bank
			// manager.
			return cameraModel.getPresetManager().deleteShot((DeletePresetRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}
}
