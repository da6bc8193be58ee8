/*
 * Requests the list of banks with command type BANK_LIST. The session-only constructor builds it
 * with no argument map.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;

import java.util.Map;

public class BankListRequest extends GenericBankRequest {
	
	public static final String CMD_TYPE = "BANK_LIST";
	
	public BankListRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}

	public BankListRequest(ISessionId sessionId) {
		super(null, sessionId);
	}

	@Override
	protected String getCmdType() {
		return CMD_TYPE;
	}
}
