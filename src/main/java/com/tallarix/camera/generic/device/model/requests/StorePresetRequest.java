/*
 * Asks the camera model to store a preset. Values may come from the argument map or from the two
 * direct constructors, one setting a caption and catId and the other a preset id. Each getter
 * returns its local value when that value is set and otherwise defers to the parent.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class StorePresetRequest extends GenericPresetRequest {
	
	public static final String CMD_TYPE = "STORE_PRESET";
	
	private Integer presetId = null;
	private String presetName = null;
	private Integer catId = null;
         
	public StorePresetRequest(Map<String,Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public StorePresetRequest(Map<String,Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	public StorePresetRequest(final String caption, final Integer catId, final ISessionId sessionId) {
		super(null, sessionId);
		this.catId = catId;
		this.presetName = caption;
	}
	
	public StorePresetRequest(int presetId, ISessionId sessionId) {
		super(null, sessionId);
		this.presetId = presetId;
	}
	
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
	@Override
	public Integer getBankId() {
		// catId is what getBankId reports. Passing a null catId to the caption constructor leaves
		// the parent's bank lookup in force.
		if(catId != null) {
			return catId;
		}
		return super.getBankId();
	}

	@Override
	public Integer getPresetId() {
		if(presetId != null) {
			return presetId;
		}
		return super.getPresetId();
	}
	
	@Override
	public String getShotName() {
		if(presetName != null) {
			return presetName;
		}
		return super.getShotName();
	}
	
}
