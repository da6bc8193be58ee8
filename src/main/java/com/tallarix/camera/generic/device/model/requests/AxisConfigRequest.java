/*
 * Carries an axis configuration command: an axis name plus either an argument map of values,
 * flagged as an override or not, or a request to clear an override. The map-only constructors
 * leave the axis null and both flags false.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class AxisConfigRequest extends GenericCameraModelRequest {
	
	public static final String CMD_TYPE = "AXIS_CONFIG_REQUEST";
	
	/**
	 * Only the clear-override constructors set isClearOverride; every other constructor leaves it
	 * false.
	 */
	private boolean isOverride = false;

	private boolean isClearOverride = false;
	
	private String axis = null;
	
	public AxisConfigRequest(String axis, Map<String,Object> axisArgs, boolean isOverride, ISessionId sessionId) {
		this(axis, axisArgs, isOverride, sessionId, null);
	}
	
	public AxisConfigRequest(String axis, Map<String,Object> axisArgs, boolean isOverride, ISessionId sessionId, 
			ICameraModelResponseHandler handler) {
		super(axisArgs, sessionId, handler);
		this.isOverride = isOverride;
		this.axis = axis;  // could be null
	}
	
	public AxisConfigRequest(String axis, boolean clearOverride, ISessionId sessionId) {
		this(axis, clearOverride, sessionId, null);
	}
	
	public AxisConfigRequest(String axis, boolean clearOverride, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		// A clear-override request has no argument map and always counts as an override, so
		// isOverride is true whether clearOverride is true or false.
		super(null, sessionId, responseHandler);
		this.axis = axis;
		this.isOverride = true;
		this.isClearOverride = clearOverride;
	}
	
	public AxisConfigRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}

	public AxisConfigRequest(Map<String, Object> cmdArgs, ISessionId sessionId,
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
	public boolean isOverride() { return this.isOverride; }
	
	public boolean isClearOverride() { return this.isClearOverride; }
	
	public String getAxis() { return this.axis; }
}
