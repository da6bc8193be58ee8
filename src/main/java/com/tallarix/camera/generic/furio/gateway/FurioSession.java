package com.tallarix.camera.generic.furio.gateway;

import com.tallarix.camera.generic.device.IGenericSessionHost;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.utils.GenericSessionIdManager;
import com.tallarix.camera.generic.utils.UserProfile;

import java.net.Socket;

/**
 * State information for a connected control client (also referred to as operator).
 * The object has a state to handle the login sequence of username and password. 
 * After a successful password check, the object is marked as operational and ready for control.
 *
 */
public class FurioSession implements IGenericSessionHost {

	/**
	 * States of a Furio session during establishing a connection and receiving commands.
	 */
	public enum FurioSessionState {
		Uninitialized,
		WaitingForUserName,
		WaitingForPassword,
		Operational
	}
	
	private final ISessionId sessionId;
	private final Socket socket;
	private String sessionName;
	private boolean closed;
	private String hostName;
	private FurioSessionState state;
	/**
	 * The user profile of the control connection when in login sequence.
	 */
	private UserProfile user;

	/**
	 * Create and initialise the object 
	 * @param socket The connected socket of the control client
	 */
	public FurioSession(Socket socket) {
		this.socket = socket;
		hostName = "Furio Session on port "+this.socket.getLocalPort()+" with "+this.socket.getInetAddress();
		this.sessionId = GenericSessionIdManager.getSessionIdManager().getSessionId(this);
		state = FurioSessionState.WaitingForUserName; 
	}
	public ISessionId getSessionId() {
		return sessionId;
	}
	@Override
	public String getSessionName() {
		return sessionName;
	}
	/**
	 * Set the saved session name for the current connection.
	 * @param name The string for the session name (simple name, not full path)
	 */
	public void setSessionName(String name) {
		this.sessionName = name;
	}
	@Override
	public String getHostName() {
		return hostName;
	}
	public FurioSessionState getState() {
		return state;
	}
	public void setState(FurioSessionState state) {
		this.state = state;
	}
	public void setUser(UserProfile user) {
		this.user = user;
		state = FurioSessionState.WaitingForPassword;
	}
	public boolean checkUser(String password) {
		if (user.checkPassword(password)) {
			state = FurioSessionState.Operational;
		}
		else {
			user = null;
			state = FurioSessionState.WaitingForUserName;
			return false;
		}
		return true;
	}
	public String getUserName() {
		if (user != null) return user.getName();
		return "USER NOT SET";
	}
	public String getContext() {
		return Integer.toString(sessionId.intValue());
	}
	public Socket getSocket() {
		return socket;
	}
	/**
	 * Release the session ID and mark the session closed.
	 */
	public void close() {
		GenericSessionIdManager.getSessionIdManager().releaseSessionId(sessionId, this);
		hostName = "SESSION CLOSED";
		state = FurioSessionState.Uninitialized;
		closed = true;
	}
	public boolean isClosed() {
		return closed;
	}
}
