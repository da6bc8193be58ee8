/*
 * Answers each request it receives by setting an invalid response with a fixed message, which
 * marks the request complete, unsuccessful and not valid.
 */
package com.tallarix.camera.generic.device.model.responses;

import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

public class NullResponseHandler implements ICameraModelResponseHandler {

	@Override
	public void handleResponse(final ICameraModelRequest request) {
		request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Unable to handle this request."));
	}

}
