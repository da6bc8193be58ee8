/*
 * Routes a camera inquiry request to the inquiry manager of an all-in-one camera model and returns
 * whatever request object that manager gives back. Any other pairing of request and model gets an
 * invalid response attached, and the original request is returned instead.
 */
package com.tallarix.camera.generic.visca.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.request.handlers.ICameraModelRequestHandler;
import com.tallarix.camera.generic.device.model.requests.CameraInquiryRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

/**
 * Request handler for camera inquiry requests.
 */
public class CameraInquiryRequestHandler implements ICameraModelRequestHandler
{
	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request)
	{
		// Both type checks must pass before the casts below. A null request fails the instanceof
		// test and reaches the setResponse call below.
		if (request instanceof CameraInquiryRequest && cameraModel instanceof AllInOneCameraModel)
		{
			return ((AllInOneCameraModel)cameraModel).getCameraInquiryManager().cameraInquiry((CameraInquiryRequest)request);
		}

		//Yikes - we should never get here
		request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		// The same request object comes back carrying the invalid response, so the caller always
		// receives a request.
		return request;
	}
}
