package com.tallarix.camera.generic.device;

/**
 * IGenericSessionHost represents an object which acts as a session ID for one
 * or more cameras.  For example, a frame might act as the host for an array of
 * cameras; in that situation, it makes sense for each of the cameras in the array
 * to be part of the same session.
 *
 */
public interface IGenericSessionHost {
	/** A string containing a fixed name for the host software (often fixed).  Used to identify the host.
	 * 
	 * @return
	 */
	public String getHostName();
	
	/** A string containing a user defined name for this software instance. Used to identify the session
	 * 
	 * @return
	 */
	public String getSessionName();
}
