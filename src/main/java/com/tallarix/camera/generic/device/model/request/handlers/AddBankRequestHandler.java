/*
 * Hands an add-bank request to the model's bank manager and, when the request it gets back reports
 * success, asks the device for a data refresh. Any other request type is returned with an invalid
 * response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class AddBankRequestHandler implements ICameraModelRequestHandler{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof AddBankRequest)
		{
			// The request reference is replaced by what addBank returns, so the success check
			// below and the caller both read that returned object.
			request = cameraModel.getBankManager().addBank((AddBankRequest)request);
			
			//if the bank was added then request a data refresh
			if(request.getResponse().isSuccess())
			{
				cameraModel.getDevice().requestDeviceRefresh();
			}
			return request;
		}
		// Reached only when the instanceof test fails.
		request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		return request;
	}

}
