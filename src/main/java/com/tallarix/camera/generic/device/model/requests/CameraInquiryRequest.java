/*
 * Builds a camera inquiry that carries a collection of identifiers to query, taken either straight
 * from the caller or from the oidList entry of an argument map.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Collection;
import java.util.Map;

/** A camera inquiry command.
 * 
 */
public class CameraInquiryRequest extends GenericCameraModelRequest {
	
	public static final String CMD_TYPE = "CAM_INQ_REQUEST";
	
	Collection<String> oidList = null;
	
	public CameraInquiryRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		this(cmdArgs, sessionId, null);
	}
	
	public CameraInquiryRequest(Map<String, Object> cmdArgs, ISessionId sessionId,
			ICameraModelResponseHandler responseHandler) {
		// The map is not passed to the superclass, and cmdArgs must be non-null because its
		// oidList entry is read directly.
		super(null, sessionId, responseHandler);
		
		Object oidListObj = cmdArgs.get("oidList");
		// A missing or non-collection value leaves oidList null, and the cast does not check the
		// element types.
		if ( oidListObj instanceof Collection<?> ) {
			oidList = (Collection<String>)oidListObj;
		}
	}

	public CameraInquiryRequest(Collection<String> oidList, ISessionId sessionId) {
		super(null, sessionId, null);
		this.oidList = oidList;
	}
	
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

	public Collection<String> getOidList() {
		return oidList;
	}
	
}
