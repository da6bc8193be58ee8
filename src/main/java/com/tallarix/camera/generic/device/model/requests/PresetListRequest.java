/*
 * Represents the PRESET_LIST command, built from an argument map, from a bank id, or from nothing.
 * A bank id given to the constructor takes precedence over the "bankid" argument.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;

import java.util.Map;

/**
 * Request used to handle command PRESET_LIST
 *
 */
public class PresetListRequest extends GenericPresetRequest { 
	
	/**
	 * Command type
	 */
	public static final String CMD_TYPE = "PRESET_LIST";
	
	private int bankId = -1;
	/**
	 * A separate flag is needed because a constructor bank id of 0 is valid, so the field value
	 * alone cannot mark its presence.
	 */
	private boolean hasBankId = false;
	
	/**
	 * Creates a request object for PRESET_LIST command
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	Origination ID of this request.
	 */
	public PresetListRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public PresetListRequest(ISessionId sessionId, int bankId) {
		super(null, sessionId);
		// A negative bank id leaves the flag unset, so getBankId falls back to the empty argument
		// map and returns null.
		if (bankId >= 0) {
			this.bankId = bankId;
			this.hasBankId = true;
		}
	}
	
	/**
	 * With no bank id and no arguments, getBankId returns null.
	 */
	public PresetListRequest(ISessionId sessionId) {
		super(null, sessionId);		
	}
	
	@Override
	protected String getCmdType() {
		return CMD_TYPE;
	}
	
	@Override
	public Integer getBankId() {
		return (hasBankId) ? Integer.valueOf(bankId) : super.getBankId();
	}

}
