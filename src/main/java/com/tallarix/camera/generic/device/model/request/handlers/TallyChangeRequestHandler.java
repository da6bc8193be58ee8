/*
 * Hands a TallyChangeRequest to the model's tally manager for configuration and returns the
 * manager's result; a model with no tally manager answers with a failure instead.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.device.model.requests.TallyChangeRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class TallyChangeRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if ( request instanceof TallyChangeRequest ) {
			TallyManager tallyManager = cameraModel.getTallyManager();
			// A null tally manager is treated as no tally support, so the request gets a fail
			// response instead of being forwarded.
			if ( tallyManager != null ) {
				// Pass it to the tally manager
				return tallyManager.handleTallyConfigRequest((TallyChangeRequest)request);
			} else {
				request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Not supported"));
				return request;
			}
		} else {
			// Wrong request types get an invalid response, which is kept distinct from the fail
			// response used when tally is unsupported.
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));	
		}
		return request;
	}

}
