/*
 * Passes an axis configuration request to the model's axis manager and returns whatever that
 * manager returns. Any other request type is marked with an invalid response and handed back.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.AxisConfigRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class AxisConfigRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if (request instanceof AxisConfigRequest) {
			// Unlike the add-bank handler, no device refresh is requested after this call.
			return cameraModel.getAxisManager().handleAxisConfigRequest((AxisConfigRequest)request);
		}
		else {
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
