package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Abstract base class for various methods of handling
 * external IDs in Furio.
 */
public abstract class ExternalIdManager {
	
	// Reference to parent preset manager
	protected final FurioPresetManager presetManager;
	// Map of external ID to a preset or a list of presets, guarded by extIdLock
	private Map<Integer, Object> extIdMap = new TreeMap<Integer, Object>();
	/**
	 * Guards extIdMap; initialize replaces the map object, so access must go through this lock
	 * rather than through a saved reference.
	 */
	private Object extIdLock = new Object();
	
	/**
	 * Constructor
	 * @param presetManager the parent preset manager
	 */
	protected ExternalIdManager(FurioPresetManager presetManager) {
		this.presetManager = presetManager;
	}
	
	/**
	 * Call to reset the external ID manager
	 */
	public void reset() {
		
		synchronized (extIdLock) {
			this.extIdMap.clear();
		}
		// -1 for both arguments marks every category as having no next ID until it is initialized
		// again.
		presetManager.setNextExtIdForCategory(-1, -1);
	}
	
	/**
	 * Creates an ext id map from the provided master preset map
	 * @param presetMap the master preset map to use
	 * @return an external ID map
	 */
	public Map<Integer, Object> generateMap(Map<Integer, Preset> presetMap) {
		
		// Create map to fill in.  Do this locally so that any code that accesses
		// this map won't have to deal with concurrency issues.  (No thread safety.)
		TreeMap<Integer, Object> localMap = new TreeMap<Integer, Object>();
		
		// Add each pre-existing preset to ext id map
		Iterator<Preset> iter = presetMap.values().iterator();
		while (iter.hasNext()) {
			Preset preset = iter.next();
			
			// Get external ID - if it is valid, process it
			int extId = preset.getExternalId();
			if (FurioParsingTools.isValidExternalId(extId)) {
				
				// Get the current contents of the ext id map
				Object stored = localMap.get(extId);
				
				// The stored value is a single Preset or a List of them, and every reader checks
				// which with instanceof.
				if (stored == null) {
					
					// No current presets with this external ID, so
					// add this preset
					localMap.put(extId,  preset);
					
				} else if (stored instanceof Preset) {
					
					// This is the 2nd preset with this external ID.  Need to allocate
					// a list of presets in this case.
					List<Preset> idList = new LinkedList<Preset>();
					idList.add((Preset) stored);
					idList.add(preset);
					localMap.put(extId, idList);
					
				} else if (stored instanceof List) {
					
					// A list already exists.  Add new preset to list
					((List<Preset>) stored).add(preset);
				}
			}
		}
		return localMap;
	}
	
	/**
	 * Initializes the external ID manager with the given map and categories.
	 * @param extIdMap the external ID map
	 * @param categories all categories in this device (some may have 0 presets)
	 */
	public abstract void initialize(Map<Integer, Object> extIdMap, Collection<Category> categories);
	
	/**
	 * Initializes the internal ID map
	 * @param extIdMap the internal ID map
	 */
	protected void initialize(Map<Integer, Object> extIdMap) {
		synchronized (extIdLock) {
			// The caller's map is stored as given, so the caller must stop changing it after this
			// call.
			this.extIdMap = extIdMap;
		}
	}
	
	/**
	 * Gets the lowest available external ID at or above startId.
	 * @param catId the catId of the new preset, or -1 to check the whole device
	 * @param startId the lowest ID value for the new preset
	 * @return the lowest unused external ID
	 */
	protected int getNextExtId(int catId, int startId) {
		
		int extId = startId;
		// The search stops at Integer.MAX_VALUE, which is then returned even if it is in use. Each
		// step takes the lock again, so a long run of used IDs makes this loop slow.
		while (extId < Integer.MAX_VALUE && hasPreset(extId, catId)) {
			extId++;
		}
		return extId;
	}
	
	/**
	 * Removes preset from external ID map
	 * @param preset the preset to remove
	 * @return true, if preset was removed, else false
	 */
	protected boolean removePresetFromMap(Preset preset) {
		
		// If preset is null, return false
		boolean success = false;
		if (preset != null) {
			
			// If external ID is valid, and we can locate it in map, remove
			// it
			int extId = preset.getExternalId();
			if (FurioParsingTools.isValidExternalId(extId)) {	
				synchronized (extIdLock) {
					Object stored = extIdMap.get(extId);
					if (stored != null) {
						
						if (stored instanceof Preset) {
							// Removal compares object identity, so an equal preset held as a
							// different object is not removed.
							if ((Preset) stored == preset) {
								extIdMap.remove(extId);
								success = true;
							}
						} else if (stored instanceof List) {
							List<Preset> idList = (List<Preset>) stored;
							// List.remove uses equals(), unlike the identity check used for a
							// single stored preset.
							success = idList.remove(preset);
							if (idList.isEmpty()) {
								// An empty list is removed so the next lookup falls back to the
								// plain null check.
								extIdMap.remove(extId);
							}
						}
					}
				}
			}
		}
		return success;
	}
	
	/**
	 * Removes preset from external ID manager and performs any processing.
	 * @param preset the preset to remove
	 */
	public abstract void removePreset(Preset preset);

	/**
	 * Adds preset to external ID map.
	 * @param preset the preset to add
	 * @return true, if preset was added, else false
	 */
	protected boolean addPresetToMap(Preset preset) {
		
		// If preset is null, return false
		boolean success = false;
		if (preset != null) {
			
			// If external ID is valid and non-duplicate, add to internal ID map
			int extId = preset.getExternalId();
			if (FurioParsingTools.isValidExternalId(extId)) {
				synchronized (extIdLock) {
					Object stored = extIdMap.get(extId);
					if (stored == null) {
						
						// No current presets with this external ID, so
						// add this preset
						extIdMap.put(extId,  preset);
						success = true;
						
					} else if (stored instanceof Preset && (Preset) stored != preset) {
						
						// This is the 2nd preset with this external ID.  Need to allocate
						// a list of presets in this case.
						List<Preset> idList = new LinkedList<Preset>();
						idList.add((Preset) stored);
						idList.add(preset);
						extIdMap.put(extId, idList);
						success = true;
						
					} else if (stored instanceof List && !((List<Preset>) stored).contains(preset)) {
						
						// A list already exists.  Add new preset to list if it wasn't
						// already added
						((List<Preset>) stored).add(preset);
						success = true;
					} else {
						
						// Preset is already in the map
						presetManager.getLogger().error("Request to add preset " + preset.getPresetId() + " to ext ID map when already added.");
					}
				}
			}
		}
		return success;
	}
	
	/**
	 * Adds preset to external ID manager and performs any processing.
	 * @param preset the preset to add
	 */
	public abstract void addPreset(Preset preset);
	
	/**
	 * Locates a preset in this management scheme
	 * @param externalId the external ID to search for
	 * @param catId the category ID to search for - may be an invalid value,
	 * in which case the category is not checked
	 * @param excludePresetId a presetId to exclude.  Pass in -1 to include
	 * all presets in search results.
	 * @return a preset, or null
	 */
	public Preset locatePreset(int externalId, int catId, int excludePresetId) {
		
		// Get preset from map
		Preset preset = null;
		// An invalid catId, such as -1, makes the search device-wide.
		boolean checkCat = FurioParsingTools.isValidCatId(catId);
		synchronized (extIdLock) {
			Object stored = extIdMap.get(externalId);
			if (stored != null) {
				
				if (stored instanceof Preset) {
					
					// If presetId isn't excluded (and category matches, if valid) there's a hit
					Preset foundPreset = (Preset) stored;
					if (foundPreset.getPresetId() != excludePresetId) {
						if (checkCat) {
							if (foundPreset.getCatId() == catId) {
								preset = foundPreset;
							}
						} else {
							preset = foundPreset;
						}
					}
					
				} else if (stored instanceof List) {
					
					// Look for a match - choose lowest ID if more than 1 to
					// guarantee deterministic behavior.
					Iterator<Preset> iter = ((List<Preset>) stored).iterator();
					while (iter.hasNext()) {
						Preset p = iter.next();
						if (p.getPresetId() != excludePresetId) {
							if (!checkCat || p.getCatId() == catId) {
								// The lowest preset ID wins, so the result does not depend on list
								// order.
								if (preset == null) {
									preset = p;
								} else if (p.getPresetId() < preset.getPresetId()) {
									preset = p;
								}
							}
						}
					}
				}
			}
		}
		return preset;
	}
	
	/**
	 * Locates a preset in this management scheme, choosing the lowest preset ID
	 * if more than 1 has the same external ID.
	 * @param externalId the external ID to search for
	 * @param catId the category ID to search for - may be an invalid value,
	 * in which case the category is not checked
	 * @return a preset, or null
	 */
	public Preset locatePreset(int externalId, int catId) {
		return locatePreset(externalId, catId, -1);
	}
	
	/**
	 * Returns true if this external ID map has an entry with the provided ID
	 * @param externalId the ID to lookup
	 * @param catId the category ID to search for - may be an invalid value,
	 * in which case the category is not checked
	 * @return true, if found, else false
	 */
	public boolean hasPreset(int externalId, int catId) {
		
		// Get preset from map
		boolean found = false;
		// Unlike locatePreset, this check excludes no preset, so a preset matches its own external
		// ID.
		boolean checkCat = FurioParsingTools.isValidCatId(catId);
		synchronized (extIdLock) {
			Object stored = extIdMap.get(externalId);
			if (stored != null) {
				
				if (stored instanceof Preset) {
					
					// If category ID matches (if checking) there's a hit
					Preset foundPreset = (Preset) stored;
					if (checkCat) {
						if (foundPreset.getCatId() == catId) {
							found = true;
						}
					} else {
						found = true;
					}
					
				} else if (stored instanceof List) {
					
					// Yes, if checking category ID -- else we don't care what the value is
					List<Preset> idList = (List<Preset>) stored;
					if (checkCat) {
						Iterator<Preset> iter = idList.iterator();
						while (iter.hasNext()) {
							Preset p = iter.next();
							if (p.getCatId() == catId) {
								found = true;
								break;
							}
						}
					} else if (!idList.isEmpty()) {
						found = true;
					}
				}
			}
		}
		return found;
	}
	
	/**
	 * Returns OK if external ID is unique, or a string describing the issue if not
	 * @param externalId the ID to check
	 * @param catId the category to look in
	 * @param excludeId ID to exclude from search (used if changing external ID of existing preset)
	 */
	public abstract String validateExternalId(int externalId, int catId, int excludeId);
	
	/**
	 * Adds a category to this external ID maintainer
	 * @param cat the category to add
	 */
	public void addCategory(Category cat) {
		// Default implementation - does nothing
	}
	
	/**
	 * Removes a category from this external ID maintainer
	 * @param cat the category to remove
	 */
	public void removeCategory(Category cat) {
		// Default implementation - does nothing
	}
}
