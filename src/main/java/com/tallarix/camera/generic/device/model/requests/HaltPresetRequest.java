/*
 * Represents the HALT_PRESET command, a preset request that adds nothing beyond its command type.
 * Any shot identifiers are read through the inherited preset accessors.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Request object for the HALT_PRESET command
 *
 */
public class HaltPresetRequest extends GenericPresetRequest {
	/**
	 * Returned by getCmdType and therefore by getRequestType and toString as well.
	 */
	public static final String CMD_TYPE = "HALT_PRESET";
	
	/**
	 * Constructs a Request object for HALT_PRESET commands
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	Origination ID of this request
	 */
	public HaltPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	/**
	 * Constructs a Request object for HALT_PRESET commands
	 * 
	 * Can provide a responseHandler
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	Origination ID of this request
	 * @param responseHandler	The responseHandler of this request
	 */
	public HaltPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	/**
	 * @return HALT_PRESET
	 */
	@Override
	public String getCmdType(){
		// This constant is all that tells a halt request apart from other preset requests, since
		// it carries no extra state.
		return CMD_TYPE;
	}

}
