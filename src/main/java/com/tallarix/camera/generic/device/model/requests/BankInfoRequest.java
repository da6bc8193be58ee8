/*
 * Asks for information on one bank, identified either by an explicit id or through the argument
 * map.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;

import java.util.Map;

public class BankInfoRequest extends GenericBankRequest {
	
	public static final String CMD_TYPE = "BANK_INFO";
	
	private int bankId = -1;

	public BankInfoRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public BankInfoRequest(ISessionId sessionId, int bankId) {
		super(null, sessionId);
		// Negative ids are ignored and leave the -1 marker, so BankInfoRequest(s, -5) falls back
		// to super.getBankId(); an id of zero is kept.
		if ( bankId >= 0 ) {
			this.bankId = bankId;
		}
	}
	
	@Override
	public Integer getBankId() {
		if ( this.bankId != -1 ) {
			return this.bankId;
		} else {
			return super.getBankId();
		}
	}

	@Override
	protected String getCmdType() {
		return CMD_TYPE;
	}
}
