package com.tallarix.camera.generic.device;

import org.eclipse.equinox.security.storage.StorageException;

/**
 * ISecureLoginStore represents a method of storing secure login data.
 *
 */
public interface ISecureLoginStore {
	
	/** Returns username portion of login credentials. 
	 * 
	 * @return
	 * @throws StorageException
	 */
	public String getUsername() throws StorageException;
	
	/** Returns password of login credentials. Note that implementations should
	 * be very careful when exposing the password. 
	 * 
	 * @return
	 * @throws StorageException
	 */
	public String getPassword() throws StorageException;

}
