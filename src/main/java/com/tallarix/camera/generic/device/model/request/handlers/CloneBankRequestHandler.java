/*
 * Passes a clone-bank request to the bank manager's cloneBank and returns its result. Any other
 * request class receives an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.CloneBankRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class CloneBankRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof CloneBankRequest)
		{
			// Unlike adding or rebuilding banks, cloning requests no device refresh here, even on
			// success.
			return cameraModel.getBankManager().cloneBank((CloneBankRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
