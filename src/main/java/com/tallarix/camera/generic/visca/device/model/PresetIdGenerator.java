package com.tallarix.camera.generic.visca.device.model;

/**
 * The Class PresetIdGenerator.
 * 
 * Used to ensure unique preset ids across model operations
 */
public class PresetIdGenerator {

	/** Default preset ID value if not yet initialized to something else */
	private static final int DEFAULT_START_PRESET_ID = 1;
	
	/** The model used by this object. */
	private final AllInOneCameraModel model;
	
	/** The max preset id. */
	private volatile int maxPresetId;
	
	/** The object used for locking. */
	private Object generatorLock = new Object();
		
	/**
	 * Instantiates a new preset id generator.
	 *
	 * @param model from which the max preset id is loaded
	 */
	public PresetIdGenerator(AllInOneCameraModel model) {
		
		// Starts at 1 when nothing is stored, so the first id issued is 2.
		this.maxPresetId = DEFAULT_START_PRESET_ID;
		this.model = model;
		Object storedMaxPresetId = 
				model.loadModelSetting("MaxPresetId");
		if ((storedMaxPresetId != null) 
		&&  (storedMaxPresetId instanceof Integer)) {
			this.maxPresetId = (Integer)storedMaxPresetId;
		} else {
			model.getLogger().
				info("No Max Preset ID stored when initializing PresetIdGenerator. " +
						"Starting preset IDs at " + DEFAULT_START_PRESET_ID);
		}
	}

	/**
	 * Gets the next preset id.
	 *
	 * @return the next preset id
	 */
	public int getNextPresetId() {
		boolean overflowError = false;
		int newPresetId;
		
		synchronized (generatorLock) {
			// Incrementing at Integer.MAX_VALUE would overflow to a negative value, so the counter
			// wraps to 1 instead, and ids may then repeat.
			if (maxPresetId == Integer.MAX_VALUE) {
				// Uh Oh!
				overflowError = true;
				maxPresetId = 1; // start over so at least we don't crash
			} else {
				maxPresetId++;
			}
			newPresetId = maxPresetId;
			// Saved on every call so ids keep increasing across restarts.
			model.saveModelSetting("MaxPresetId",
					maxPresetId);
		}
		if (overflowError) {
			model.getLogger().error("ALERT: PresetIdGenerator has reached maximum preset ID " +
					Integer.MAX_VALUE + " resetting to 1");
		}
		return newPresetId;
	}
	
	/**
	 * Update max if lower than.
	 *
	 * @param newMaxPresetId the new max preset id
	 */
	public void updateMaxIfLowerThan(int newMaxPresetId) {
		// only used for logging
		int origMax = maxPresetId;
		// Only raises the maximum, never lowers it, so ids already issued are not given out again.
		synchronized (generatorLock) {
			if (maxPresetId < newMaxPresetId) {
				maxPresetId = newMaxPresetId;
				model.saveModelSetting("MaxPresetId",
						maxPresetId);
			}
		}
		// Logged even when nothing changed, so the message may show a value that was not applied.
		model.getLogger().
			info("PresetIdGenerator updated next preset Id from " +
					origMax + " to " + newMaxPresetId);
	}
}
