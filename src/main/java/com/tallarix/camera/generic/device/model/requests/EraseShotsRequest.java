/*
 * Tags an erase-shots command with the ERASE_SHOTS type, built on the multi-shot request base,
 * which receives the argument map, session and optional response handler unchanged.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class EraseShotsRequest extends GenericMultiShotRequest {

	public static final String CMD_TYPE = "ERASE_SHOTS";
	
	public EraseShotsRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}

	public EraseShotsRequest(Map<String, Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
}
