package com.tallarix.camera.generic.device;

/**
 * IGenericCameraStoreManager supports APIs for getting a specified 
 * IGenericCameraStore object: a store for  data of
 * IGenericCameraDevice objects. Data might include camera presets, free
 * name data, links for NDI streams, etc.
 * 
 */
public interface IGenericCameraStoreManager {

	/**
	 * Given an IGenericCameraStoreClientDevice object, return the corresponding
	 * data set.
	 * 
	 * Optionally create if (boolean) create is true.
	 * 
	 * @param cdev
	 * @param create
	 * @return
	 */
	public IGenericCameraStore getCameraStore(IGenericCameraStoreClientDevice cdev, boolean create);
	
	/**
	 * Removes the store associated with the given Client
	 * @param cdev
	 * @param deleteDataFlag
	 * @return True if successful or if Store does not exist
	 */
	public boolean removeCameraStore(IGenericCameraStoreClientDevice cdev, boolean deleteDataFlag);

}
