/*
 * Represents the PRESET_INFO command, built either from an argument map or directly from a preset
 * id. A directly given id overrides any "presetid" argument.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;

import java.util.Map;

/**
 * Request used to handle command PRESET_INFO
 *
 */
public class PresetInfoRequest extends GenericPresetRequest { 
	public static final String CMD_TYPE = "PRESET_INFO";
	
	/**
	 * -1 means no preset id was given directly, so getPresetId defers to the arguments.
	 */
	private int presetId = -1;
	
	/**
	 * Constructs a request object for PRESET_INFO commands.
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	Origination ID of this request
	 */
	public PresetInfoRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	/**
	 * A negative id is ignored; with the empty argument map created from null, getPresetId then
	 * returns null.
	 */
	public PresetInfoRequest(ISessionId sessionId, int presetId) {
		super(null, sessionId);
		
		if (presetId >= 0) {
			this.presetId = presetId;
		}
	}
	@Override
	public Integer getPresetId() {
		// For example, new PresetInfoRequest(s, 4) gives 4, and the map form with presetid 9 gives
		// 9.
		return (this.presetId != -1) ? this.presetId : super.getPresetId();
	}

	@Override
	protected String getCmdType() {
		return CMD_TYPE;
	}

}
