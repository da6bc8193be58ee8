/*
 * Represents the MOVE_PRESET command, which moves or copies a preset to a target given by display,
 * position, preset and bank ids. The constructors read the moveSource and copyMeta flags straight
 * away and record whether both were usable Booleans. Callers check isValid before acting on the
 * flags. getTargetExternalIdFromRequest turns the target display id into an id adjusted by an
 * offset the caller supplies.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

import java.util.Map;

/**
 * Request object for the MOVE_PRESET command
 */
public class PresetMoveCopyRequest extends GenericPresetRequest {
	/**
	 * Generic command template
	 */
	public static final String CMD_TYPE = "MOVE_PRESET";

	/**
	 * Starts true and is only ever cleared, by readArgs; it is never set back to true.
	 */
	private boolean isValid = true;
	private boolean moveSource = false;	//set to true if source ID is erased after preset is copied (delete)
	private boolean copyMeta = false;	//set to true if support file of source preset is copied with preset data
	
	/**
	 * Creates a command request object for MOVE_PRESET command.
	 * A check is done that the command's "moveSource" and "copyMeta" parameters are present and of right data type.
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	SessionId of where this request originated
	 */
	public PresetMoveCopyRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
		// Reads the caller's map, the same entries the base class copied, because the flags are
		// plain fields rather than lookups.
		readArgs(cmdArgs);
	}
	
	/**
	 * Creates a command request object for MOVE_PRESET command.
	 * A check is done that the command's "moveSource" and "copyMeta" parameters are present and of right data type.
	 * Provides a response handler to execute the request
	 * @param cmdArgs	All command arguments for this request
	 * @param sessionId	SessionId of where this request originated
	 * @param responseHandler	The responseHandler callback
	 */
	public PresetMoveCopyRequest(Map<String, Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
		readArgs(cmdArgs);
	}
	
	/**
	 * Each flag is checked on its own and keeps its false default when rejected. A missing key or
	 * a non-Boolean such as the string "true" marks the request invalid. For example, moveSource
	 * true with copyMeta absent leaves moveSource true and copyMeta false, but isValid false.
	 */
	private void readArgs(Map<String, Object> cmdArgs) {
		Object moveSourceObj = cmdArgs.get(KEY_MOVE_SOURCE);
		if ((moveSourceObj != null) && (moveSourceObj instanceof Boolean)) {
			moveSource = (boolean)moveSourceObj;
		} else {
			isValid = false;
		}
		Object copyMetaObj = cmdArgs.get(KEY_COPY_META);
		if ((copyMetaObj != null) && (copyMetaObj instanceof Boolean)) {
			copyMeta = (boolean)copyMetaObj;
		} else {
			isValid = false;
		}
	}

	/**
	 * Flag used to determine if this command contained the correct information or not.
	 * Used by commands that utilize this object
	 * @return True if the object is valid with the needed arguments and false otherwise.
	 */
	public boolean isValid() {
		return isValid;
	}
	
	/**
	 * Source ID is erased after preset is copied (delete)
	 * @return True is source is to be deleted. Otherwise false.
	 */
	public boolean moveSource() {
		return moveSource;
	}

	/**
	 * Copies the support file of the source preset to the destination as well when copying/moving the preset.
	 * @return True if the file is to be copied as well. Otherwise false.
	 */
	public boolean copyMeta() {
		return copyMeta;
	}

	/**
	 * @return MOVE_PRESET
	 */
	@Override
	public String getCmdType() { 
		return CMD_TYPE;
	}
	
	/**
	 * Its raw value before any offset; getTargetExternalIdFromRequest applies the adjustment.
	 */
	public Integer getTgtDisplayId() {
		return getIntegerArg(KEY_TGT_DISPLAY_ID);
	}
	
	public Integer getTgtPosId() {
		return getIntegerArg(KEY_TGT_POS_ID);
	}
	
	public Integer getTgtPresetId() {
		return getIntegerArg(KEY_TGT_PRESET_ID);
	}
	
	public Integer getTgtBankId() {
		return getIntegerArg(KEY_TGT_BANK_ID);
	}
	
	/**
	 * Only the target display id is used; there is no fallback to the target position id. With an
	 * offset of 10, a target display id of 15 that FurioParsingTools.isValidPresetId accepts gives
	 * 5, and an id it rejects is returned unchanged.
	 */
	public Integer getTargetExternalIdFromRequest(int displayOffset) {
			// Only the target display id maps to an external id; valid ids are shifted by the display offset
			Integer tgtDisplayId = getTgtDisplayId();
			if (tgtDisplayId != null) {
				if (FurioParsingTools.isValidPresetId(tgtDisplayId)) {
					return (tgtDisplayId - displayOffset);
				}
				else {
					return tgtDisplayId;
				}
			}
			// Without a target display id the target is defined by bank and position id only
			return null;
	}
}
