/*
 * Passes a camera preset request to the settings manager of an all-in-one camera model and returns
 * the request object that the manager produces. If either the request or the model is of another
 * type, an invalid response is set on the request and the request itself is returned.
 */
package com.tallarix.camera.generic.visca.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.request.handlers.ICameraModelRequestHandler;
import com.tallarix.camera.generic.device.model.requests.CameraPresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

/**
 * Request handler for camera preset requests.
 */
public class CameraPresetRequestHandler implements ICameraModelRequestHandler
{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request)
	{
		// Presets are served by the settings manager rather than a separate manager. Both type
		// checks guard the casts on the next line.
		if (request instanceof CameraPresetRequest &&
			cameraModel instanceof AllInOneCameraModel)
		{
			return ((AllInOneCameraModel)cameraModel).getCameraSettingsManager().handleCameraPresetRequest((CameraPresetRequest)request);
		}

		//Yikes - we should never get here
		request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		// The fallback keeps the contract of always returning a request, now carrying an invalid
		// response.
		return request;
	}

}
