/*
 * Routes a preset move or copy request to the preset manager's moveCopyShot and returns its
 * result. Any other request class is returned with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class PresetMoveCopyRequestHandler implements ICameraModelRequestHandler{

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof PresetMoveCopyRequest){
			// One method handles both move and copy; which one is done depends on the request
			// object that is passed in.
			return cameraModel.getPresetManager().moveCopyShot((PresetMoveCopyRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}



}
