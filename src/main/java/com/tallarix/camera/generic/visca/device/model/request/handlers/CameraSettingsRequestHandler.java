/*
 * Passes a camera settings request to the settings manager of an all-in-one camera model and
 * returns that manager's result. Mismatched request or model types get an invalid response set on
 * the request, which is then returned unchanged otherwise.
 */
package com.tallarix.camera.generic.visca.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.request.handlers.ICameraModelRequestHandler;
import com.tallarix.camera.generic.device.model.requests.CameraSettingsRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

/**
 * Request handler for camera settings requests.
 */
public class CameraSettingsRequestHandler implements ICameraModelRequestHandler
{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request)
	{
		// Both instanceof tests must hold, because the next line casts the model and the request
		// together.
		if (request instanceof CameraSettingsRequest &&
			cameraModel instanceof AllInOneCameraModel)
		{
			return ((AllInOneCameraModel)cameraModel).getCameraSettingsManager().handleCameraSettingsRequest((CameraSettingsRequest)request);
		}

		//Yikes - we should never get here
		request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		// The caller gets back its own request, now holding the invalid response instead of a
		// result.
		return request;
	}
}
