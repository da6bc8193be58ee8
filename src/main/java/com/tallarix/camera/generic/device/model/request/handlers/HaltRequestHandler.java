/*
 * Passes a halt preset request to the preset manager's haltShot and returns its result. Any other
 * request class is returned with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.HaltPresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class HaltRequestHandler implements ICameraModelRequestHandler
{

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof HaltPresetRequest)
		{
			// The request is cast to HaltPresetRequest only after the instanceof check, so a
			// ClassCastException cannot occur here.
			return cameraModel.getPresetManager().haltShot((HaltPresetRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
