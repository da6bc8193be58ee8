/*
 * Behaves exactly as a store-preset request, inheriting its argument handling and getter
 * overrides, but reports the STORE_OR_UPDATE_PRESET tag. It offers only the two map-based
 * constructors.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class StoreOrUpdatePresetRequest extends StorePresetRequest {

	public static final String CMD_TYPE = "STORE_OR_UPDATE_PRESET";
	
	public StoreOrUpdatePresetRequest(Map<String,Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public StoreOrUpdatePresetRequest(Map<String,Object> cmdArgs, ISessionId sessionId, 
			ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}

}
