/*
 * Forwards a bank list request to the bank manager's getBankList and returns that result. Other
 * request classes are not processed and come back with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.BankListRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class BankListRequestHandler implements ICameraModelRequestHandler{

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof BankListRequest){
			return cameraModel.getBankManager().getBankList((BankListRequest)request);
		}else
		{
			// Only the response is set here, so no manager is called for a request of the wrong
			// class.
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
