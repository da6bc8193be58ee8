/*
 * Recalls a preset through the preset manager's recallShot and returns its result. The dispatcher
 * maps the cue, cut and run types to one instance of this handler.
 */
package com.tallarix.camera.generic.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.RecallPresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;

public class RecallPresetRequestHandler implements ICameraModelRequestHandler
{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if(request instanceof RecallPresetRequest)
		{
			// The type string is not examined here, so recallShot must tell cue, cut and run apart
			// from the request itself.
			return cameraModel.getPresetManager().recallShot((RecallPresetRequest)request);
		}else
		{
			request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
			return request;
		}
	}
}
