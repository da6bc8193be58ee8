package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

/**
 * Encapsulates data relevant to one axis, from a {@code PRESET INFO} response
 */
public class PresetAxisData {

	// Preset ID and axis name are needed to identify the recorded data
	private final int presetId;
	/**
	 * Holds the converted axis name, not the raw AXIS string from the record.
	 */
	private final String axisTag;
	
	// Recorded values for the axis, stored for getters
	private final int motorPos;
	private final float realPos;
	private final int accel;
	private final int decel;

	/**
	 * Loads data from record describing AXIS values for a Preset through a 
	 * {@code PRESET INFO} response into a new {@code PresetAxisData}.
	 *  
	 * @param axisData the {@code InfoRecord} containing the axis values
	 */
	public PresetAxisData (InfoRecord axisData) {
		// Data required to be set from AXIS value.
		presetId = FurioParsingTools.presetIdFromWire(axisData.getContext());
		// presetId comes from the record's context, not from a field, so the record must carry the
		// preset's key as its context.
		String axis = axisData.getStringValue("AXIS");
		axisTag = FurioParsingTools.convertAxisNameFromWire(axis);
		
		motorPos = axisData.getIntValue("MOTORPOSITION");

		// Real position is not read from the record; always 0
		realPos = 0;
		
		accel = axisData.getIntValue("ACCELERATION");
		decel = axisData.getIntValue("DECELERATION");
	}
	
	/**
	 * Returns true if {@code PresetAxisData} contains valid data, with
	 * a valid preset Id and axis Tag
	 *  
	 * @return false if preset Id is not a valid Id or axis tag is null or empty
	 */
	public boolean isValid() {
		// A record with a bad preset Id, or with an axis name that converts to null or empty, is
		// reported as invalid; PresetInfoCommand then rejects the whole response.
		if (!FurioParsingTools.isValidPresetId(presetId) || FurioParsingTools.isNullOrEmpty(axisTag)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * @return preset Id
	 */
	public int getPresetId() {
		return presetId;
	}

	/**
	 * @return axis tag converted from the wire axis name
	 */
	public String getAxisTag() {
		return axisTag;
	}

	/**
	 * @return the raw motor position for this axis
	 */
	public int getMotorPos() {
		return motorPos;
	}

	/**
	 * @return the real position.  Always 0.
	 */
	public float getRealPos() {
		return realPos;
	}

	/**
	 * @return acceleration portion of the speed profile this Preset will use to move
	 * the axis to its end position when the Preset is recalled
	 */
	public int getAccel() {
		return accel;
	}

	/**
	 * @return deceleration portion of the speed profile this Preset will use to move
	 * the axis to its end position when the Preset is recalled
	 */
	public int getDecel() {
		return decel;
	}
	
}
