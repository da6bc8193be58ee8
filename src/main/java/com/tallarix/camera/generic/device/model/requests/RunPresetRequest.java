/*
 * Requests a move back to a preset, tagged RUN_PRESET, and names the three events the recall
 * stages report. The preset id comes through the recall parent. A duration set by the int
 * constructor overrides the parent's duration, and the map constructors leave the duration to the
 * parent.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Request to perform a move back to a specified preset.
 */
public class RunPresetRequest extends RecallPresetRequest {

	public static final String CMD_TYPE = "RUN_PRESET";
	
	public static final String requestedEvent = "EVT_PRESET_RUN_REQUEST";
	public static final String startEvent = "EVT_PRESET_RUN";
	public static final String completedEvent = "EVT_PRESET_RUN_DONE";
	
	private Float duration;
	
	public RunPresetRequest(final Map<String,Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public RunPresetRequest(final Map<String,Object> cmdArgs, ISessionId sessionId, 
			final ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	public RunPresetRequest(final int presetId, final ISessionId sessionId, final Float duration) {
		super(presetId, sessionId);
		this.duration = duration;
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
	@Override
	public Float getDurationSecs() {
		// The duration is null for both map constructors or for a null argument, and then the
		// parent's value stands.
		if(duration != null) {
			return duration;
		}
		return super.getDurationSecs();
	}

	@Override
	public String getRecallRequestedEvent() {
		return requestedEvent;
	}

	@Override
	public String getRecallEvent() {
		return startEvent;
	}

	@Override
	public String getRecallCompleteEvent() {
		return completedEvent;
	}
}
