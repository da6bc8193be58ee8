/*
 * Describes a named-store cache for camera data. Each store name maps to a data map whose keyed
 * entries hold field maps. Whole stores are loaded and saved, while single entries are added,
 * updated or removed. The dirty flag tracks unsaved changes, so save can skip writing.
 */
package com.tallarix.camera.generic.device;

import java.util.Map;

public interface IGenericCameraStore {
	
	/**
	 * Save a Store File with its current data.
	 * Infer the storeName from the filename.
	 * 
	 * Implementing classes may skip writing the file to disk if they are not
	 * dirty
	 * 
	 * @return boolean true if successful
	 */
	public boolean save();
	
	/**
	 * IsDirty Flag is false only if refreshCache has been called and no set methods
	 * have been called after that point. 
	 * <P> Important Note: Not to be confused with Dirty Flag of IGenericCameraStoreClientDevice
	 * 
	 * @return boolean. true if Store Cache requires saving
	 *  
	 */
	public boolean isDirty();
		
	/**
	 * Declared without documentation; what erase and close clear or release is left to each
	 * implementation.
	 */
	public void erase();
	
	public void close();
	
	/**
	 * Return data for the Store. Can be null
	 * 
	 * @param storeName String name of store
	 * @return Map<String, Object> Store data for the specified store, or null if none exists.
	 */
	public Map<String, Object> loadStoreData(String storeName);
	/**
	 * The store-name methods below work at two levels: whole-store data, or one keyed entry's
	 * field map within a store.
	 */
	public void saveStoreData(String name, Map<String, Object> storeSet);
	public boolean updateStoreData(String storeName, Map<String, Object> fields);
	public boolean addStoreEntry(String storeName, String key, Map<String, Object>fields);
	public boolean updateStoreEntry(String storeName, String key, Map<String, Object>fields);
	public boolean removeStoreEntry(String storeName, String key);

}
