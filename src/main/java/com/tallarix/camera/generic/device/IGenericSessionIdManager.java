package com.tallarix.camera.generic.device;

/**
 * Hands out, resolves and releases session ids for session hosts. Ids can be looked up by integer
 * value, and a distinguished invalid id is provided for comparisons. getSessionHost may return
 * null when no host is known for an id.
 */
public interface IGenericSessionIdManager {

	/** Returns a new unique ISessionId for the specified host.
	 * 
	 * @param host
	 * @return
	 */
	public ISessionId getSessionId(IGenericSessionHost host);
	
	/** Release a session id, so it can be reused.
	 * 
	 * @param sessionId
	 * @param host
	 */
	public void releaseSessionId(ISessionId sessionId, IGenericSessionHost host);

	
	/** Get the session id object corresponding to the specified ID
	 * 
	 * @param sessionId
	 * @return
	 */
	public ISessionId getSessionId(int sessionId);
	

	/** If camera models are able to associate this request with an ISessionHost instance,
	 * this method returns the corresponding ISessionHost instance.
	 * 
	 * @param sessionId
	 * @return null if there is not a known session host corresponding to the ID
	 */
	public IGenericSessionHost getSessionHost(int sessionId);
	
	/** Retrieve the object representing an invalid session id.
	 * 
	 * @return
	 */
	public ISessionId getInvalidSessionId();
	
	/** Returns true if and only if the sessionId object is equivalent to the result returned by getInvalidSessionId()
	 * 
	 * @param sessionId
	 * @return
	 */
	public boolean isInvalidSessionId(ISessionId sessionId);
}
