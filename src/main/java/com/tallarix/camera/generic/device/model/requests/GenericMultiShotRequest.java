/*
 * Adds accessors to bank requests for the preset-id and display-id lists used by commands that act
 * on several shots at once. Both return the stored array without converting its elements.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Base camera model command for commands that allow multi-shot references ie. delete,move,copy.
 */
public abstract class GenericMultiShotRequest extends GenericBankRequest {
	
	public GenericMultiShotRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	public GenericMultiShotRequest(Map<String, Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	/*
	 * ------------------------------------------------------------
	 * Some basic query/utility methods for derived classes
	 * ------------------------------------------------------------
	 */
	public Object[] getPresetIdArray() {
		// Only an array passes the instanceof test (a String[] or Integer[] does too); a List or a
		// single value gives null. Elements keep whatever type the argument map holds.
		Object shotArray = getArgs().get(KEY_PRESETIDLIST);
		if ((shotArray != null) && (shotArray instanceof Object[])) {
			return (Object[])shotArray;
		}
		return null;
	}
	
	/**
	 * Same rule as getPresetIdArray, but for the "shotlist" key.
	 */
	public Object[] getDisplayIdArray() {
		Object shotArray = getArgs().get(KEY_DISPLAYIDLIST);
		if ((shotArray != null) && (shotArray instanceof Object[])) {
			return (Object[])shotArray;
		}
		return null;
	}
}
