package com.tallarix.camera.generic.device;

/**
 * ISessionId represents an ID associated with a software session (which typically corresponds
 * to a session of communication with a camera; where all commands which should be "linked" as
 * part of a session should have the same ISessionId instance associated with them).
 * 
 * Software should keep a record for each sessionId, which can include things like the client 
 * IP address. In addition, relevant cameras should store the sessionId. A camera implementation
 * may include a mechanism to manage user permissions in terms of Session Id, such that only a 
 * single user is able to change aspects of the camera.
 *
 */
public interface ISessionId {
	/** intValue() returns the integer id associated with this object
	 * 
	 * @return The integer id associated with this object.
	 */
	public int intValue();
	
}
