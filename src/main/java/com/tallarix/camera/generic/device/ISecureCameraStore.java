package com.tallarix.camera.generic.device;

import org.eclipse.equinox.security.storage.StorageException;

/**
 * ISecureCameraStore represents a specialized instance of IGenericCameraStore which can also be used to store
 * secure information such as passwords. Note that the security level of the implementation will vary depending
 * on the implementation of the interface.
 *
 */
public interface ISecureCameraStore extends IGenericCameraStore, ISecureLoginStore {

	/** Set the username for login. 
	 * 
	 * @param username
	 * @throws StorageException
	 */
	public void setUsername(String username) throws StorageException;
	
	/** Set the password for login.
	 * 
	 * @param password
	 * @throws StorageException
	 */
	public void setPassword(String password) throws StorageException;
	
	/** Clear all information in the store, typically used if an invalid password is encountered;
	 * 
	 */
	public void clear();
}
