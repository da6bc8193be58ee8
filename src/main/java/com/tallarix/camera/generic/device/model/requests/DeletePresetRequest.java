/*
 * Describes deleting one preset. Its id comes from the convenience constructor, or from the preset
 * request superclass when the request is built from an argument map.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class DeletePresetRequest extends GenericPresetRequest {
	
	public static final String CMD_TYPE = "DELETE_PRESET";
	
	private Integer presetId = null;

	public DeletePresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public DeletePresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	public DeletePresetRequest(int presetId, ISessionId sessionId) {
		// No args map is kept, so getPresetId relies on the presetId field set below.
		super(null, sessionId);
		this.presetId = presetId;
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
	/**
	 * The preset Id.
	 * @return The preset Id.
	 */
	@Override
	public Integer getPresetId() {
		// A request built from a map leaves presetId null and defers to the superclass.
		if ( presetId != null ) {
			return presetId;
		} else {
			return super.getPresetId();
		}
	}
}
