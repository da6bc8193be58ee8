/*
 * Forwards a paint control request to the axis manager's handlePaintControlRequest and returns its
 * result. A request of any other class receives an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class PaintControlRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if (request instanceof PaintControlRequest) {
			// Paint control shares the axis manager with the axis configuration and PTZ requests.
			return cameraModel.getAxisManager().handlePaintControlRequest((PaintControlRequest)request);
		}
		else {
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
