/*
 * Forwards a bank configuration change request to the bank manager's handleConfigChangeRequest and
 * returns its result. A request of any other class gets an invalid response and is returned to the
 * caller.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.BankConfigChangeRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class BankConfigChangeRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof BankConfigChangeRequest){
			return cameraModel.getBankManager().handleConfigChangeRequest((BankConfigChangeRequest)request);
		}else
		{
			// The message is the same one used by every per-type handler shown here.
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}
}
