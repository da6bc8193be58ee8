/*
 * Describes an add-bank command whose bank name comes from the caption given to the convenience
 * constructor, or from the superclass when no caption was given.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class AddBankRequest extends GenericBankRequest {

	public static final String CMD_TYPE = "ADD_BANK";
	
	private String caption = null;

	/**
	 * Direct constructor
	 * @param args
	 * @param sessionId
	 */
	public AddBankRequest(Map<String, Object> args, ISessionId sessionId) {
		super(args, sessionId);
	}
	
	public AddBankRequest(Map<String, Object> args, ISessionId sessionId,
			ICameraModelResponseHandler responseHandler) {
		super(args, sessionId, responseHandler);
	}
	
	/**
	 * Convenience constructor
	 * @param caption
	 * @param sessionId
	 */
	public AddBankRequest(String caption, ISessionId sessionId) {
		// No args map is passed, so getBankName returns the caption set below; a null caption
		// still falls through to the superclass.
		super(null, sessionId);
		this.caption = caption;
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
}
