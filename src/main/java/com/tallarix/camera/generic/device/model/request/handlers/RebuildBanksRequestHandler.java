/*
 * Asks the bank manager to rebuild the banks and, when the request it returns reports success,
 * requests a device data refresh. A request of any other class gets an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.RebuildBanksRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class RebuildBanksRequestHandler implements ICameraModelRequestHandler
{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof RebuildBanksRequest)
		{
			// The reference is replaced by rebuildBanks' return value, so the success check below
			// reads the response that the manager set.
			request = cameraModel.getBankManager().rebuildBanks((RebuildBanksRequest)request);

			//if the banks were rebuilt then request a data refresh
			if(request.getResponse().isSuccess())
			{
				// A refresh is requested only on success; a failed rebuild is returned without
				// one.
				cameraModel.getDevice().requestDeviceRefresh();
			}
			return request;
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
		
	}
}
