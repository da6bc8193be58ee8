/*
 * Carries a bank-rebuild command. Its constructors hand the argument map, session and optional
 * response handler unchanged to the bank request parent, and getCmdType reports the fixed
 * REBUILD_BANKS tag.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class RebuildBanksRequest extends GenericBankRequest {

	public static final String CMD_TYPE = "REBUILD_BANKS";

	public RebuildBanksRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public RebuildBanksRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId, 
							   final ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

}
