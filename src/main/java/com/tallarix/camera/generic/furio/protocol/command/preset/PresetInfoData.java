package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

/**
 * Encapsulates data relevant to a Preset and IR context (and key), from a {@code PRESET INFO} response
 */
public class PresetInfoData  {
	
	// Non-axis data in the PRESET INFO is stored in its own object, returnable through a getter
	private final int presetId;
	private final int catId;
	private final String caption;
	private final int externalId;
	private final float durationSecs;
	private final boolean isLocked;
	
	/**
	 * Loads data from {@code InfoRecord} PRESET INFO response into a new 
	 * {@code PresetInfoData}.
	 *  
	 * @param presetData the {@code InfoRecord} from the PRESET INFO response 
	 * including the preset data
	 */
	public PresetInfoData (InfoRecord presetData) {
		// Preset ID is saved on context because it's how we identify a response
		// to the issued command that can contain multiple INFO records responses
		presetId = FurioParsingTools.presetIdFromWire(presetData.getContext());
		catId = presetData.getIntValue("CATEGORY");
		caption = presetData.getStringValue("CAPTION");
		// EXTERNALID is parsed with the preset-Id parser; in the sample response "114" becomes
		// 114.
		externalId = FurioParsingTools.presetIdFromWire(presetData.getStringValue("EXTERNALID"));
		
		// Defaults to 0 if the duration can't be parsed
		durationSecs = FurioParsingTools.floatFromWire(presetData.getStringValue("DURATION"), 0);
		
		Boolean locked = FurioParsingTools.parseBooleanFromString(presetData.getStringValue("LOCKED"));
		// A missing or unreadable LOCKED value counts as not locked.
		if (locked == null) {
			isLocked = false;
		} else {
			isLocked = locked;
		}
	}
	
	
	/**
	 * Returns true if {@code PresetInfoData} contains a valid preset Id
	 *  
	 * @return false if preset Id is not a valid Id
	 */
	public boolean isValid() {
		// Only the preset Id is checked; category, caption and the other fields are not validated.
		return FurioParsingTools.isValidPresetId(presetId);
	}
	
	public int getCatId() {
		return catId;
	}

	public String getCaption() {
		return caption;
	}

	public int getPresetId() {
		return presetId;
	}

	public int getExternalId() {
		return externalId;
	}

	public float getDurationSecs() {
		return durationSecs;
	}

	public boolean isLocked() {
		return isLocked;
	}

}
