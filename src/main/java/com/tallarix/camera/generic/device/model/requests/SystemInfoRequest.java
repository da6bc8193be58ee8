/*
 * Asks the camera model for the system information named by a list of data keys, tagged
 * SYSTEM_INFO. A null key array is replaced by an empty one, so getDataKeys never returns null.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;

public class SystemInfoRequest extends GenericCameraModelRequest {

	public static final String CMD_TYPE = "SYSTEM_INFO";
	
	public static final String KEY_SUPPORTS_CUE = "SUPPORTSCUE";
	
	private final String[] dataKeys;
	
	public SystemInfoRequest(final ISessionId sessionId, final String[] dataKeys) {
		super(null, sessionId);
		if(dataKeys != null) {
			this.dataKeys = dataKeys;
		} else {
			this.dataKeys = new String[0];
		}
	}
	
	public String[] getDataKeys() {
		return dataKeys;
	}

	@Override
	protected String getCmdType() {
		return CMD_TYPE;
	}

}
