/*
 * Routes a RefreshDataRequest to GenericModel.refreshData and returns that call's result, which
 * need not be the same object as the request passed in.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.RefreshDataRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class RefreshDataRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if ( request instanceof RefreshDataRequest ) {
			return cameraModel.refreshData((RefreshDataRequest)request);
		} else {
			// Any other request type is not forwarded. It gets an invalid response attached, and
			// the same object goes back to the caller.
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));	
		}
		return request;
	}

}
