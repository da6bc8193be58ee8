/*
 * A recall variant for cutting to a preset. It reuses the recall request's construction and
 * supplies its own command type and its own requested, started and completed event names through
 * the recall-event getters.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class CutPresetRequest extends RecallPresetRequest {

	public static final String CMD_TYPE = "CUT_PRESET"; 
	
	public static final String requestedEvent = "EVT_PRESET_CUT_REQUEST";
	
	public static final String startEvent = "EVT_PRESET_CUT";
	
	public static final String completedEvent = "EVT_PRESET_CUT_DONE";
	
	public CutPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public CutPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	/**
	 * Takes the id of the preset to cut to and hands it unchanged to the recall request
	 * constructor.
	 */
	public CutPresetRequest(int cuedPresetId, ISessionId sessionId) {
		super(cuedPresetId, sessionId);
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

	/**
	 * Each of these three getters returns a cut-specific constant in place of the superclass
	 * value.
	 */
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
