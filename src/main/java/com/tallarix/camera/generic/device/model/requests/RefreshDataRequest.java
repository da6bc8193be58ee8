/*
 * Asks the camera model to refresh, connect or disconnect. The constructor reads the refreshType
 * argument once, maps it to a RefreshType and keeps it. A missing key or an unknown label falls
 * back to Refresh, so getRefreshType never returns null.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class RefreshDataRequest extends GenericCameraModelRequest {

	public static final String KEY_REFRESH_TYPE = "refreshType";
	public static final String REFRESH_TYPE_REFRESH = "REFRESH";
	public static final String REFRESH_TYPE_CONNECT = "CONNECT";
	public static final String REFRESH_TYPE_DISCONNECT = "DISCONNECT";
	
	public static enum RefreshType {
		
		Refresh(REFRESH_TYPE_REFRESH), Connect(REFRESH_TYPE_CONNECT), Disconnect(REFRESH_TYPE_DISCONNECT);
		
		private final String label;
		
		RefreshType(final String id) {
			this.label = id;
		}
		
		/**
		 * Matching is exact and case-sensitive. For example, "connect" matches no label and yields
		 * Refresh.
		 */
		protected static RefreshType getType(final String id) {
			for(RefreshType type : RefreshType.values()) {
				if(type.label.equals(id)) {
					return type;
				}
			}
			return getDefault();
		}
		
		protected static RefreshType getDefault() {
			return Refresh;
		}
	}
	
	public static final String CMD_TYPE = "REFRESH_DATA_REQUEST";
	
	private final RefreshType refreshType;
	
	public RefreshDataRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId) {
		// This passes a null handler through the three-argument constructor, so the refresh type
		// is parsed in one place.
		this(cmdArgs, sessionId, null);
	}
	
	public RefreshDataRequest(final Map<String,Object> cmdArgs, final ISessionId sessionId, 
							  final ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
		final String rType = getStringArg(KEY_REFRESH_TYPE);
		if(rType != null) {
			refreshType = RefreshType.getType(rType);
		} else {
			refreshType = RefreshType.getDefault();
		}
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
	public RefreshType getRefreshType() {
		return refreshType;
	}

}
