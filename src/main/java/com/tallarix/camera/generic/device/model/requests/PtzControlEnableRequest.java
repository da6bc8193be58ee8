/*
 * Represents the PTZ_CONTROL_ENABLE_REQUEST command, which asks to acquire or release control for
 * a session. It turns the "ptzjoystick.enable", "force" and "release" arguments into two flags
 * plus a target session, all fixed at construction. The direct constructor takes the flags and
 * targets the requesting session.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Request object for the PTZ_CONTROL_ENABLE_REQUEST command
 *
 */
public class PtzControlEnableRequest extends GenericCameraModelRequest{
	
	/**
	 * Command type of this request
	 */
	public static final String CMD_TYPE = "PTZ_CONTROL_ENABLE_REQUEST";
	
	/**
	 * ptzjoystick.enable parameter, an alternative to the force/release options.
	 */
	private static final String KEY_PTZJOYSTICK_ENABLE = "ptzjoystick.enable";

	/**
	 * Both default to false when no argument sets them.
	 */
	private boolean force = false;
	private boolean release = false;
	/**
	 * Session whose control is acquired or released; it may differ from the session that sent the
	 * request.
	 */
	private final ISessionId tgtSession;

	/**
	 * Creates Request Object for provided Id
	 * @param sessionId	The ID of the session to change
	 * @param force		The Force parameter for this session
	 * @param release	The release parameter for this session
	 */
	public PtzControlEnableRequest(ISessionId sessionId, boolean force, boolean release){
		// Passes no arguments, so the base argument map is empty and only these parameters count.
		super(null, sessionId);
		this.force = force;
		this.release = release;
		tgtSession = sessionId;
	}
	
	
	/**
	 * Creates a request object for PTZ_CONTROL commands.
	 * @param cmdArgs	All command arguments for this request.
	 * @param sessionId	SessionId for where this request came from
	 */
	public PtzControlEnableRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		// Delegates with a null handler, so the base class installs a NullResponseHandler.
		this(cmdArgs, sessionId, null);
	}
	
	public PtzControlEnableRequest(Map<String, Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
		
		// Convert the enable parameter to force/release settings
		Integer enableOpt = getIntegerArg(KEY_PTZJOYSTICK_ENABLE);
		// Only 1 and 0 are recognised; any other value, such as 2, leaves both flags at false.
		if (enableOpt != null) {
			if (enableOpt == 1) {
				// force acquire
				force = true;
				release = false;
			}
			else if (enableOpt == 0) {
				// force release
				force = true;
				release = true;
			}
		}
		
		// An explicit 'force' option overrides the above
		Integer forceOpt = getIntegerArg(KEY_FORCE);
		// Applied after the enable option, so it can undo it: enable 1 with force 0 ends as force
		// false, release false.
		if (forceOpt != null) {
			if (forceOpt == 1) {
				force = true;
			}
			else if (forceOpt == 0) {
				force = false;
			}
		}
		
		// An explicit 'release' option overrides the above
		Integer releaseOpt = getIntegerArg(KEY_RELEASE);
		// Applied last: enable 0 with release 0 ends as force true, release false.
		if (releaseOpt != null) {
			if (releaseOpt == 1) {
				release = true;
			}
			else if (releaseOpt == 0) {
				release = false;
			}
		}

		// The 'sessionId' argument selects the target session;
		// otherwise the request affects the session it came from
		Object tgtSessionOpt = getArg(KEY_SESSIONID);
		// The argument must already be an ISessionId object; a string or number under "sessionId"
		// falls back to the requesting session.
		if ((tgtSessionOpt != null) && (tgtSessionOpt instanceof ISessionId)) {
			tgtSession = (ISessionId)tgtSessionOpt;
		}
		else { 
			tgtSession = sessionId;
		}
	}
	
	/**
	 *  @return PTZ_CONTROL_ENABLE_REQUEST
	 */
	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
	/**
	 * Flag that allows this command to forcefully take control ID.
	 * @return TRUE if FORCE is selected, and FALSE otherwise
	 */
	public boolean isForceSet() {
		return force;
	}
	
	/**
	 * Flag that allows user to release control.
	 * @return TRUE if RELEASE is selected, and FALSE otherwise
	 */
	public boolean isReleaseSet() {
		return release;
	}
	
	/**
	 * Returns the session id held by this request. This is used if attempting to acquire/release for a session other than the request's session.
	 * @return The SessionId that this request affects. 
	 */
	public ISessionId getTgtSessionId() {
		return tgtSession;
	}

}
