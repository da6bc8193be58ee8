/*
 * Tags a preset edit with the EDIT_PRESET command type. The argument map, session and optional
 * response handler go to the preset request base, and no preset fields are read here.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class EditPresetRequest extends GenericPresetRequest {
	
	public static final String CMD_TYPE = "EDIT_PRESET";

	public EditPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public EditPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

}
