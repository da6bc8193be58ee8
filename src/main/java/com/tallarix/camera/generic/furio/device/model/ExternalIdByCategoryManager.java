package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles external IDs for devices where external ID is expected to
 * be unique within each category.
 */
public class ExternalIdByCategoryManager extends ExternalIdManager {
	
	// Map of next ID in each category
	private Map<Integer, Integer> nextExtIdMap = new HashMap<Integer, Integer>();
	/**
	 * Guards nextExtIdMap only; the preset map has its own lock in the parent class.
	 */
	private Object nextExtIdLock = new Object();

	/**
	 * Constructor - same as parent
	 * @param presetManager same as parent
	 */
	protected ExternalIdByCategoryManager(FurioPresetManager presetManager) {
		super(presetManager);
	}
	
	/**
	 * Resets manager
	 */
	@Override
	public void reset() {
		
		super.reset();
		synchronized (nextExtIdLock) {
			// super.reset clears the preset map first, so after both calls no category has a next
			// ID until initialize runs again.
			nextExtIdMap.clear();
		}
	}
	
	/**
	 * Initializes the external ID manager
	 * @param extIdMap the external ID map
	 * @param categories all categories in the model
	 */
	@Override
	public void initialize(Map<Integer, Object> extIdMap, Collection<Category> categories) {
		presetManager.getLogger().info("Initializing External ID Manager to maintain uniqueness by category");
		super.initialize(extIdMap);
		
		// Get first ID in each category
		synchronized (nextExtIdLock) {
			for (Category cat : categories) {
				// Starting from 0 gives each category its lowest unused ID; the map from
				// super.initialize must already be set.
				int nextId = getNextExtId(cat.getId(), 0);
				nextExtIdMap.put(cat.getId(), nextId);
				cat.setNextExternalId(nextId);
			}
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
			
			// If this preset was below the next external ID in its category, reset
			// the next external ID for the category.  Unless, of course,
			// there's another preset with this external ID in the
			// same category...
			synchronized (nextExtIdLock) {
				int catId = preset.getCatId();
				int extId = preset.getExternalId();
				Integer nextExtId = nextExtIdMap.get(catId);
				
				// If nextExtIdMap has no entry for catId, unboxing nextExtId throws
				// NullPointerException. Example: next = 5 and ID 2 is freed with no other preset
				// in the category using 2, so next becomes 2.
				if (extId < nextExtId && !hasPreset(extId, catId)) {
					int newNextExtId = extId;
					nextExtIdMap.put(catId, newNextExtId);
					presetManager.setNextExtIdForCategory(catId, newNextExtId);
				}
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
			synchronized (nextExtIdLock) {
				int catId = preset.getCatId();
				int extId = preset.getExternalId();
				// Unboxing also throws here if the preset's category was never registered through
				// addCategory or initialize.
				int nextExtId = nextExtIdMap.get(catId);
				
				// If we added at the next external ID, make sure we update
				// next external ID as it is the lowest unused external ID
				// in the category.
				if (extId == nextExtId) {
					// The search restarts at the ID just taken, so it skips every ID already in
					// use. Example: IDs 3,4,5 are used and 3 is added, so next becomes 6.
					int newNextExtId = getNextExtId(catId, extId);
					nextExtIdMap.put(catId, newNextExtId);
					presetManager.setNextExtIdForCategory(catId, newNextExtId);
				}
			}
		}
	}
	
	/**
	 * Returns OK if external ID is unique, or a string describing the issue if not
	 * @param externalId the ID to check
	 * @param catId the category to look in
	 * @param excludeId ID to exclude from search (used if changing external ID of existing preset)
	 */
	@Override
	public String validateExternalId(int externalId, int catId, int excludeId) {
		
		// Uniqueness is checked only within the given category.
		int tgtCatId = catId;
		
		// Check for duplicates
		String respStr = "OK";
		if (FurioParsingTools.isValidExternalId(externalId)) {
			// excludeId lets a preset keep its own external ID while it is being edited without
			// counting as a duplicate.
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
		// Invalid external IDs are never checked and always return "OK".
		return respStr;
	}
	
	/**
	 * Adds a category to this external ID maintainer
	 * @param cat the category to add
	 */
	@Override
	public void addCategory(Category cat) {
		
		// Get new category's ID
		int catId = cat.getId();
		synchronized (nextExtIdLock) {
			
			// Add category to map and update category's next external ID
			int nextId = getNextExtId(catId, 0);
			nextExtIdMap.put(catId, nextId);
			cat.setNextExternalId(nextId);
		}
	}
	
	/**
	 * Removes a category from this external ID manager
	 * @param cat the category to remove
	 */
	@Override
	public void removeCategory(Category cat) {
		
		// Remove from map
		int catId = cat.getId();
		synchronized (nextExtIdLock) {
			// Removing a category leaves its presets in the external ID map.
			nextExtIdMap.remove(catId);
		}
	}
}
