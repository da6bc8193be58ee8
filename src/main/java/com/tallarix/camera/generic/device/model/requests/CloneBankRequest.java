/*
 * Describes cloning a bank. The source bank id and the caption for the copy come from the
 * convenience constructor when given, and otherwise from the superclass, each value checked
 * separately.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class CloneBankRequest extends GenericBankRequest {

	public static final String CMD_TYPE = "CLONE_BANK";
	
	private Integer bankId = null;
	private String caption = null;
	
	/**
	 * Direct constructor
	 * @param args
	 * @param sessionId
	 */
	public CloneBankRequest(Map<String, Object> args, ISessionId sessionId) {
		super(args, sessionId);
	}

	/**
	 * Direct constructor
	 * @param args
	 * @param sessionId
	 * @param responseHandler
	 */
	public CloneBankRequest(Map<String, Object> args, ISessionId sessionId,
			ICameraModelResponseHandler responseHandler) {
		super(args, sessionId, responseHandler);
	}
	
	/**
	 * Convenience constructor
	 * @param bankId
	 * @param newCaption
	 * @param sessionId
	 */
	public CloneBankRequest(int bankId, String newCaption, ISessionId sessionId) {
		// This request is built without an args map, so the fields below supply both values; a
		// null newCaption still falls back to super.getBankName().
		super(null, sessionId);
		this.bankId = bankId;
		this.caption = newCaption;
	}
	
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

	@Override
	public String getBankName() { 
		if ( caption != null ) {
			return caption; 
		} else {
			return super.getBankName();
		}
	}
	
	@Override
	public Integer getBankId() {
		// Only the convenience constructor sets bankId, so requests built from a map always defer
		// to the superclass here.
		if ( bankId != null ) {
			return bankId;
		} else {
			return super.getBankId();
		}
	}
	
}
