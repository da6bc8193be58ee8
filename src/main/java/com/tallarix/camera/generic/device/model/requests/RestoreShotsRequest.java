/*
 * Carries a request to restore shots. Its constructors hand the argument map, session and optional
 * response handler unchanged to the multi-shot parent, and getCmdType reports the fixed
 * RESTORE_SHOTS tag.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class RestoreShotsRequest extends GenericMultiShotRequest {
	
	public static final String CMD_TYPE = "RESTORE_SHOTS";

	public RestoreShotsRequest(Map<String,Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public RestoreShotsRequest(Map<String,Object> cmdArgs, ISessionId sessionId, 
							   ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

}
