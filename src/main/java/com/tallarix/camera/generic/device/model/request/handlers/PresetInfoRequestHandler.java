/*
 * Sends a preset information request to the preset manager's getPresetInfo and returns what it
 * gives back. Other request classes come back with an invalid response.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.PresetInfoRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class PresetInfoRequestHandler implements ICameraModelRequestHandler{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof PresetInfoRequest){
			// The caller receives this returned request, which carries the response set by
			// getPresetInfo.
			return cameraModel.getPresetManager().getPresetInfo((PresetInfoRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}
}
