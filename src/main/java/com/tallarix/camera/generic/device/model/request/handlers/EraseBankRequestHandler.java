/*
 * Sends an erase-bank request to the bank manager's eraseBank and returns what it gives back. Any
 * other request class is answered with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class EraseBankRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof EraseBankRequest){
			// No device refresh follows the erase here, even when it succeeds.
			return cameraModel.getBankManager().eraseBank((EraseBankRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}

}
