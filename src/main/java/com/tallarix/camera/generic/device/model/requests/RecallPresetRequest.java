/*
 * Serves as the abstract base for requests that move back to a stored preset. The preset id comes
 * either from the argument map or from the int constructor, and getPresetId prefers the direct
 * value. Subclasses name the events for the requested, started and finished stages.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Base class for request that trigger movements back to a specific preset.
 */
public abstract class RecallPresetRequest extends GenericPresetRequest {

	private Integer presetId = null;
	
	public RecallPresetRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public RecallPresetRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId, 
			final ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	public RecallPresetRequest(final int presetId, final ISessionId sessionId) {
		super(null, sessionId);
		this.presetId = presetId;
	}

	@Override
	public Integer getPresetId() {
		// A null field means a map-based constructor was used, so the parent's lookup decides the
		// id.
		if(presetId != null) {
			return presetId;
		}
		return super.getPresetId();
	}
	
	public abstract String getRecallRequestedEvent();
	
	public abstract String getRecallEvent();
	
	public abstract String getRecallCompleteEvent();
	
}
