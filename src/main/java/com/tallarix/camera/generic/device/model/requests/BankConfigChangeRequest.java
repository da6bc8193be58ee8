/*
 * Tags a bank configuration change with the CHANGE_BANK_CONFIG command type. The argument map and
 * session go unchanged to the generic request base, optionally with a response handler, and no
 * bank fields are read here.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class BankConfigChangeRequest extends GenericCameraModelRequest {

	public static final String CMD_TYPE = "CHANGE_BANK_CONFIG";
	
	public BankConfigChangeRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	public BankConfigChangeRequest(Map<String, Object> cmdArgs, ISessionId sessionId,
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

}
