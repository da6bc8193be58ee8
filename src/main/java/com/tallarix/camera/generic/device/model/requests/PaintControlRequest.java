/*
 * Represents the PAINT_REQUEST command on the generic request base. It defines no argument
 * accessors of its own, so consumers read its parameters through getArgs or the inherited getters.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Request object for the PAINT_REQUEST command.
 *
 */
public class PaintControlRequest extends GenericCameraModelRequest{
	
	/**
	 * Returned by getCmdType and therefore reported by getRequestType and toString.
	 */
	public static final String CMD_TYPE = "PAINT_REQUEST";
	
	/**
	 * Constructs a Request object for PAINT_REQUEST commands
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	Origination ID of this request
	 */
	public PaintControlRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	/**
	 * Constructs a request object for PAINT_REQUEST commands.
	 * 
	 * Can provide a responseHandler
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	Origination ID of this request
	 * @param responseHandler	The responseHandler of this request
	 */
	public PaintControlRequest(Map<String,Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler){
		super(cmdArgs, sessionId, responseHandler);
	}
	
	
	/**
	 * @return PAINT_REQUEST
	 */
	@Override
	public String getCmdType() {
		// Identifies the request type; no bank or preset accessors are inherited, since the class
		// extends the generic base directly.
		return CMD_TYPE;
	}


}
