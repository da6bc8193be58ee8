/*
 * Asks the camera model to change the tally state: whether tally is active and whether the red and
 * green lights are on. The three flags are fixed at construction and only read afterwards, and no
 * argument map is used.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

public class TallyChangeRequest extends GenericCameraModelRequest {

	public static final String CMD_TYPE = "TALLY_CHANGE_REQUEST";

	private final boolean red;
	private final boolean green;
	private final boolean active;
	
	public TallyChangeRequest(final boolean active, final boolean redOn, final boolean greenOn, final ISessionId sessionId) {
		this(active, redOn, greenOn, sessionId, null);
	}
	
	/**
	 * Mind the parameter order: active comes first, then red, then green, then the session.
	 */
	public TallyChangeRequest(final boolean active, final boolean redOn, final boolean greenOn, final ISessionId sessionId, 
							  final ICameraModelResponseHandler responseHandler) {
		super(null, sessionId, responseHandler);
		red = redOn;
		green = greenOn;
		this.active = active;
	}
	
	@Override
	protected String getCmdType() {
		return CMD_TYPE;
	}
	
	public boolean getRed() {
		return red;
	}
	
	public boolean getGreen() {
		return green;
	}
	
	public boolean getActive() {
		return active;
	}

}
