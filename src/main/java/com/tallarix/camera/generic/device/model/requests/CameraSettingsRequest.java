/*
 * Marks a camera settings command with the CAMERA_SETTINGS_REQUEST type. Both constructors pass
 * the argument map and session straight to the generic request base, and the second also attaches
 * a response handler.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class CameraSettingsRequest extends GenericCameraModelRequest {
	
	public static final String CMD_TYPE = "CAMERA_SETTINGS_REQUEST";

	public CameraSettingsRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public CameraSettingsRequest(Map<String, Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

}
