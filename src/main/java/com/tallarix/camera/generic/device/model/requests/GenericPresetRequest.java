/*
 * Adds accessors to the generic request for the shot-level arguments of preset commands: ids,
 * names, recall flags, duration and per-axis speed arrays. getExternalIdFromRequest combines
 * several of these ids into one id adjusted by an offset the caller supplies.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Base camera model command for shot-related commands.
 *
 */
public abstract class GenericPresetRequest extends GenericCameraModelRequest {
	
	/**
	 * Standard constructor
	 * @param cmdArgs	All commands for this request
	 * @param sessionId	SessionId where request came
	 */
	public GenericPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	/**
	 * Standard constructor, but can provide a responseHandler
	 * @param cmdArgs	All commands for this request
	 * @param sessionId	SessionId where request came
	 * @param responseHandler	Handler that executes after request
	 */
	public GenericPresetRequest(Map<String, Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}

	/*
	 * ------------------------------------------------------------
	 * Some basic query/utility methods for derived classes
	 * ------------------------------------------------------------
	 */
	public Integer getDisplayId() {
		return getIntegerArg(KEY_DISPLAY_ID);
	}

	public Integer getPosId() {
		return getIntegerArg(KEY_POS_ID);
	}

	public Integer getPresetId() {
		return getIntegerArg(KEY_PRESET_ID);
	}

	/**
	 * Reads only "bankid", unlike GenericBankRequest, which also falls back to "id".
	 */
	public Integer getBankId() {
		return getIntegerArg(KEY_BANK_ID);
	}
	
	public Integer getActiveCatId() {
		return getIntegerArg(KEY_ACTIVE_CAT_ID);
	}
	
	public Integer getDefaultCatId() {
		return getIntegerArg(KEY_DEFAULT_CAT_ID);
	}
	
	public String getShotName() {
		// The preset name key is the same string as the bank name key, so both accessors read the
		// same entry.
		return getStringArg(KEY_PRESET_NAME);
	}
	
	public String getDefaultName() {
		return getStringArg(KEY_DEFAULT_PRESET_NAME);
	}
	
	public Integer getFocusRecall() {
		return getIntegerArg(KEY_FOCUS_RECALL);
	}
		
	public Integer getExposureRecall() {
		return getIntegerArg(KEY_EXPOSURE_RECALL);
	}

	public Integer getWhitebalanceRecall() {
		return getIntegerArg(KEY_WHITEBALANCE_RECALL);
	}

	/*
	 * Duration is read as a float to support
	 * decimal values
	 */
	public Float getDurationSecs() {
		return getFloatArg(KEY_DURATION);
	}

	public Integer getExternalId() {
		return getIntegerArg(KEY_EXTERNAL_ID);
	}
	
	public Integer getUpdatePos() {
		return getIntegerArg(KEY_UPDATE_POS);
	}
	
	public String[] getAxes() {
		// A single string is accepted and wrapped into a one-element array by getStringArrayArg.
		return getStringArrayArg(KEY_AXES);
	}
	
	public Integer[] getAccels() {
		// Entries may be null when the stored array holds non-numeric elements.
		return getIntegerArrayArg(KEY_ACCELS);
	}
	
	public Integer[] getDecels() {
		return getIntegerArrayArg(KEY_DECELS);
	}
		
	/**
	 * Picks the first id present in the order external id, display id, position id. Non-negative
	 * external or display ids are reduced by the offset, while negative ones pass through
	 * unchanged. With an offset of 10, externalid 15 gives 5, externalid -1 gives -1, no
	 * externalid with shotid 12 gives 2, and only posid 3 gives 3. A small id can go negative:
	 * externalid 0 gives -10. The result is null only when none of the three is an Integer.
	 */
	public Integer getExternalIdFromRequest(int displayOffset) {
			// Prefer the external id; non-negative ids are shifted by the display offset
			Integer extId = getExternalId();
			if (extId != null) {
				if (extId >= 0) {
					return (extId - displayOffset);
				}
				else {
					return extId;
				}
			}
			else {
				// Fall back to DisplayId
				Integer dispId = getDisplayId();
				if (dispId != null) {
					if (dispId >= 0) {
						return (dispId - displayOffset);
					}
					else {
						return dispId;
					}
				}
				else {
					// fall back to positional ID, returned without offset
					Integer posId = getPosId();
					if (posId != null) {
						return (posId);
					}
				}
			}
			return null;
	}
}
