/*
 * Defines the request that asks the camera model for a PTZ change. Both constructors pass the
 * argument map, session and optional response handler straight to the parent, so this class adds
 * only its fixed command type.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Base class for requesting PTZ changes in the camera model.
 */
public class PtzControlRequest extends GenericCameraModelRequest {

	public static final String CMD_TYPE = "PTZ_REQUEST";

	public PtzControlRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public PtzControlRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId, 
			final ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

}
