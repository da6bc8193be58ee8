/*
 * Sends a bank information request to the bank manager's getBankInfo and returns the request it
 * gives back. Requests of other classes are answered with an invalid response instead.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.BankInfoRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class BankInfoRequestHandler implements ICameraModelRequestHandler{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof BankInfoRequest){
			// The cast cannot fail here because the instanceof test above has already passed.
			return cameraModel.getBankManager().getBankInfo((BankInfoRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}
}
