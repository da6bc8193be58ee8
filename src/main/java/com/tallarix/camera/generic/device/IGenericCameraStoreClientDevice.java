/*
 * Declares what a store client must expose to the store layer. It gives a unique identifier that
 * keys its data, a logger, boolean tags that choose which save and restore operations apply, and a
 * dirty flag with get-and-set semantics. Save-related behaviour is inherited from ISaveableDevice.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.gear.datasafe.ISaveableDevice;

import java.util.Map;

/**
 * IGenericCameraStoreClientDevice represents a client of IGenericCameraStore, 
 * usually an IGenericCameraDevice.
 * 
 * Instances of IGenericCameraStoreClientDevice will have entries in as many 
 * Store Cache elements as they have associated datastores.
 * 
 */
public interface IGenericCameraStoreClientDevice extends ISaveableDevice {
	
	/**
	 * This method will return a unique identifier for the client device, 
	 * usually the serial number of the device, or name of the virtual device
	 * 
	 * @return String identifier; Unique to a specific camera or device
	 */
	public String getUniqueIdentifier();
	/**
	 * Gives the store layer a logger tied to this client.
	 */
	public IGenericCameraLogger getLogger();
			
	/**
	 * Return a list of boolean data flags. Allows client instances to trigger a specific
	 * set of save / restore operations based on state. Tags can be added as client devices change state.
	 * 
	 * For example, any support items associated with datastores can be saved ONLY if the device has that feature
	 * connected.
	 *  
	 * @return Map<String, Boolean> where Boolean is true for any state associated with the tag name
	 */
	public Map<String, Boolean> getStoreTags();
	
	/**
	 * Set whether the device information should be saved at the next convenient
	 * opportunity. 
	 * 
	 * @param dirty true if the device information should be saved
	 * @return boolean The previous value of the Dirty Flag
	 */
	public boolean setDirty(boolean dirty);
}
