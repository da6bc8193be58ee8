package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

import java.util.Collection;
import java.util.Map;

/**
 * Handles external IDs for devices where external ID is expected to
 * be unique across the entire device.
 */
public class ExternalIdByDeviceManager extends ExternalIdManager {
	
	// The next available external ID
	private int nextExternalId = -1;

	/**
	 * Constructor - same as parent
	 * @param presetManager same as parent
	 */
	protected ExternalIdByDeviceManager(FurioPresetManager presetManager) {
		super(presetManager);
	}
	
	/**
	 * Resets manager
	 */
	@Override
	public void reset() {
		
		super.reset();
		// -1 means not initialized; it is only a marker and should not be used as an ID.
		nextExternalId = -1;
	}
	
	/**
	 * Initializes ExternalIdManager
	 * @param extIdMap the external ID map
	 * @param categories all categories in the model
	 */
	@Override
	public void initialize(Map<Integer, Object> extIdMap, Collection<Category> categories) {
		// The map must be installed before the search, because getNextExtId reads it.
		super.initialize(extIdMap);
		presetManager.getLogger().info("Initializing External ID Manager to maintain uniqueness by device");
		
		// Get next available ID
		nextExternalId = super.getNextExtId(-1, 0);
		
		// Set next external ID for each category
		for (Category cat : categories) {
			// Every category shares one next ID in this scheme.
			cat.setNextExternalId(nextExternalId);
		}
	}


	/**
	 * Removes preset from external ID map
	 * @param preset the preset to remove
	 */
	@Override
	public void removePreset(Preset preset) {
		
		// Remove preset from map
		boolean success = removePresetFromMap(preset);
		if (success) {
			
			// If this preset was below the next external ID on the system, reset
			// the next external ID.
			int extId = preset.getExternalId();
			// The device-wide check with -1 keeps the next ID from dropping to an ID that another
			// category's preset still uses.
			if (extId < nextExternalId && !hasPreset(extId, -1)) {
				nextExternalId = extId;
				// Category -1 tells the preset manager that the new value applies to all
				// categories.
				presetManager.setNextExtIdForCategory(-1, nextExternalId);
			}
		}
	}

	/**
	 * Adds preset to external ID map
	 * @param preset the preset to add
	 */
	@Override
	public void addPreset(Preset preset) {
		
		// Add preset to map
		boolean success = addPresetToMap(preset);
		if (success) {
			
			// If we added at the next external ID, make sure we update
			// next external ID as it is the lowest unused external ID
			int extId = preset.getExternalId();
			if (extId == nextExternalId) {			
				// Example: IDs 0,1,2 are used and 0 was just added, so the next ID becomes 3.
				int newNextExtId = getNextExtId(-1, extId);
				nextExternalId = newNextExtId;
				presetManager.setNextExtIdForCategory(-1, nextExternalId);
			}
		}
	}
	
	/**
	 * Returns OK if external ID is unique, or a string describing the issue if not
	 * @param externalId the ID to check
	 * @param catId the category to look in (ignored, the whole device is searched)
	 * @param excludeId ID to exclude from search (used if changing external ID of existing preset)
	 */
	@Override
	public String validateExternalId(int externalId, int catId, int excludeId) {
		
		// catId is ignored and -1 is used, so duplicates are found across all categories.
		int tgtCatId = -1;
		
		// Check for duplicates
		String respStr = "OK";
		if (FurioParsingTools.isValidExternalId(externalId)) {
			Preset preset = locatePreset(externalId, tgtCatId, excludeId);
			if (preset != null) {
				
				// Create description of error based on whether we can find the
				// category name
				int id = preset.getPresetId();
				Category cat = presetManager.locateCategory(preset.getCatId());
				if (cat != null) {
					respStr = "External ID in use by preset '" + preset.getName() + "' in category '" + cat.getName() + "'";
				} else {
					presetManager.getLogger().error("Unable to locate category for preset " + id + " when validating external ID " + externalId);
					respStr = "External ID in use by preset '" + preset.getName() + "'";
				}
			}
		}
		return respStr;
	}
	
	/**
	 * Adds a category to this external ID maintainer
	 * @param cat the category to add
	 */
	@Override
	public void addCategory(Category cat) {
		// The new category takes the current device-wide next ID; nothing in the map changes.
		cat.setNextExternalId(nextExternalId);
	}
}
