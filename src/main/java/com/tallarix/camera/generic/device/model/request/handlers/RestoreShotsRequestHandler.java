/*
 * Forwards a RestoreShotsRequest to the model's preset manager, which performs the restore and
 * supplies the returned request; the handler itself holds no state.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.RestoreShotsRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class RestoreShotsRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if ( request instanceof RestoreShotsRequest ) {
			return cameraModel.getPresetManager().restoreShots((RestoreShotsRequest)request);
		} else {
			// A mismatched request type is never handed to the preset manager. It is marked
			// invalid and returned exactly as given.
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		}
		return request;
	}

}
