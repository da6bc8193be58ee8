/*
 * Tags an erase-camera command with the ERASE_CAMERA type. It is a bank request whose argument
 * map, session and optional response handler pass to the superclass unchanged.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class EraseCameraRequest extends GenericBankRequest {

	public static final String CMD_TYPE = "ERASE_CAMERA";
	
	public EraseCameraRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}

	public EraseCameraRequest(Map<String, Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
}
