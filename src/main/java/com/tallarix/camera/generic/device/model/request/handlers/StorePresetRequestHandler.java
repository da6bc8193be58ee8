/*
 * Forwards a StorePresetRequest to the preset manager's storeShot method and returns that method's
 * result, so the preset request is served by the shot-storing call.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class StorePresetRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if ( request instanceof StorePresetRequest ) {
			return cameraModel.getPresetManager().storeShot((StorePresetRequest)request);
		} else {
			// Other request types get an invalid response and come back as the same object,
			// without touching the preset manager.
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		}
		return request;
	}

}
