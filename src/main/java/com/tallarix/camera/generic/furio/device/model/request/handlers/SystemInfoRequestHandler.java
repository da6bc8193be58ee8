/*
 * Answers a system-info request by looking up the requested keys in the model's configuration and
 * returning the resulting map in a done response. Only a FurioModel can supply this data, so any
 * other model gets a "Not supported" reply. A request of any other type gets an invalid-request
 * reply.
 */
package com.tallarix.camera.generic.furio.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.request.handlers.ICameraModelRequestHandler;
import com.tallarix.camera.generic.device.model.requests.SystemInfoRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.device.model.FurioModel;

import java.util.Map;

/**
 * Returns system information
 *
 */
public class SystemInfoRequestHandler implements ICameraModelRequestHandler {

	@Override
	public ICameraModelRequest handleRequest(GenericModel cameraModel, ICameraModelRequest request) {
		if (request instanceof SystemInfoRequest) {
			// These keys choose which configuration entries are read, and the map built from them
			// becomes the response data.
			String[] keys = ((SystemInfoRequest) request).getDataKeys();
			if (cameraModel instanceof FurioModel) {
				Map<String,String> data = ((FurioModel) cameraModel).getConfigInfo(keys);
				request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", data));
				return request;
			}
			else {
				request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Not supported"));
				return request;
			}
		}
		// Reached only when the request is not a SystemInfoRequest, because both branches above
		// return early.
		request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request handler unable to handle this request."));
		return request;
	}

}
