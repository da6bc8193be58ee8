/*
 * Passes an edit-preset request to the preset manager's editShot and returns its result. Other
 * request classes receive an invalid response and are not processed.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class EditPresetRequestHandler implements ICameraModelRequestHandler{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof EditPresetRequest){
			// The returned request is whatever editShot gives back, and it may not be the same
			// object that was passed in.
			return cameraModel.getPresetManager().editShot((EditPresetRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}
}
