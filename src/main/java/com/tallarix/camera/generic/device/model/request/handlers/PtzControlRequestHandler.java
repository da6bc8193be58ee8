/*
 * Forwards a PTZ control request to the axis manager's handlePtzControlRequest and returns its
 * result. A request of another class is given an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class PtzControlRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if (request instanceof PtzControlRequest) {
			// Nothing else is done after the axis manager returns; no device refresh is requested.
			return cameraModel.getAxisManager().handlePtzControlRequest((PtzControlRequest)request);
		}
		else {
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
