/*
 * Describes editing a bank. The id and new name set by the convenience constructor each override
 * the superclass value on their own, so a null newName still lets the name come from the
 * superclass.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class EditBankRequest extends GenericBankRequest {
	
	public static final String CMD_TYPE = "EDIT_BANK";
		
	private Integer bankId = null;
	private String bankName = null;
	
	/**
	 * Direct constructor
	 *
	 */
	public EditBankRequest(Map<String, Object> args, ISessionId sessionId) {
		super(args, sessionId);
	}

	/**
	 * Direct constructor
	 *
	 */
	public EditBankRequest(Map<String, Object> args, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(args, sessionId, responseHandler);
	}
	
	/**
	 * Convenience constructor
	 * @param bankId
	 * @param newName
	 * @param sessionId
	 */
	public EditBankRequest(int bankId, String newName, ISessionId sessionId) {
		// The args map is null here, so getBankId returns the given id and getBankName returns
		// newName unless it is null.
		super(null, sessionId);
		this.bankId = bankId;
		this.bankName = newName;
	}
	
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

	@Override
	public Integer getBankId() {
		// bankId is an Integer so that null can mean not set; requests built from a map always
		// fall back to the superclass.
		if ( bankId != null ) {
			return bankId;
		} else {
			return super.getBankId();
		}
	}
	
	@Override
	public String getBankName() { 
		if ( bankName != null ) {
			return bankName; 
		} else {
			return super.getBankName();
		}
	}
	
}
