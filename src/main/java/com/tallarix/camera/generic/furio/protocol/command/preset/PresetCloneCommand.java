package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.OkRecord;

/**
 * <p>FURIO "PRESET CLONE" command.  Creates new Preset as copy of an existing Preset,
 * optionally in a specified target category.
 * 
 * <p>Wire representation:
 * 
 *  <pre>{@code
 *%PRESET CLONE <srcId> [<tgtCatId>]\r\n
 *!OK <key>}
 * </pre>
 *  
 *  <p>The {@code key} returned on the !OK represents the ID of the newly created 
 *  Preset.
 */
public class PresetCloneCommand extends FurioCommand {

	/**
	 * This command's name
	 */
	public static final String CMD_NAME = "PRESET CLONE";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	// Indices of command arguments contained in the command's String[] data
	// NOTE:  NOT simply the arg's position in the command string
	private static final int PRESET_ID_INDEX = 0;
	/**
	 * Index 1 is only read when a source Id is present at index 0.
	 */
	private static final int CATEGORY_ID_INDEX = 1;
	
	
	// Caller-set Ids involved in the command
	private final int srcPresetId;
	private final int tgtCategoryId;
	/**
	 * Worked out once from tgtCategoryId, so an invalid category is quietly left off the wire and
	 * is never sent.
	 */
	private final boolean hasTgtCategoryId;
	
	// OK-set id of created Preset
	private int newPresetId = -1;

	
	public PresetCloneCommand(int srcPresetId, int tgtCatId) {
		super (null, null);
		
		this.srcPresetId = srcPresetId;
		
		// NOTE can't make any validity determination with just that ID of the camera we're calling....
		// Validity has to be checked against actual categories at the point they're known
		tgtCategoryId = tgtCatId;
		
		// An invalid target category is still stored, but hasTgtCategoryId is false, so it is not
		// sent.
		if (FurioParsingTools.isValidCatId(tgtCatId)) {
			hasTgtCategoryId = true;
		} else {
			hasTgtCategoryId = false;
		}
	}

	public PresetCloneCommand(FurioSession session, String[] rawArgs) {
		super(session, rawArgs);
		
		// Srcid is always the first value
		int id;
		if (rawArgs.length > PRESET_ID_INDEX){
			id = FurioParsingTools.presetIdFromWire(rawArgs[PRESET_ID_INDEX]);
			if (!FurioParsingTools.isValidPresetId(id)) {
				setErrorCode(FurioPresetErrorCodes.ERR_PRESET_BADPRESETIDARG);
			}
			srcPresetId = id;
			
			// Save destination category, if provided
			if (rawArgs.length > CATEGORY_ID_INDEX) {
				id = FurioParsingTools.catIdFromWire(rawArgs[CATEGORY_ID_INDEX]);
				if (!FurioParsingTools.isValidCatId(id)) {
					setErrorCode(FurioPresetErrorCodes.ERR_PRESET_BADCATEGORYARG);
				}
				tgtCategoryId = id;
			} else {
				tgtCategoryId = -1;
			}
		} else {
			srcPresetId = -1;
			tgtCategoryId = -1;
			setErrorCode(FurioPresetErrorCodes.ERR_PRESET_NOPRESETIDARG);
		}
		
		// Runs on every path, so after a missing or bad category hasTgtCategoryId is false and
		// only the source Id is sent.
		if (FurioParsingTools.isValidCatId(tgtCategoryId)) {
			hasTgtCategoryId = true;
		} else {
			hasTgtCategoryId = false;
		}
	}
	
	/**
	 * @return ID of the Preset to be cloned, or -1 if none was provided
	 */
	public int getSrcPresetId() {
		return srcPresetId;
	}
	
	
	public boolean hasTgtCategoryId () {
		return hasTgtCategoryId;
	}
	
	public int getTgtCategoryId () {
		return tgtCategoryId;
	}
	
	/*****************
	 * Command Overrides
	 ******************/

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME_COMPRESSED;
	}
	
	@Override
	protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
		sb.append(" ").append(Integer.toString(srcPresetId));
		if (hasTgtCategoryId) {
			sb.append(" ").append(Integer.toString(tgtCategoryId));
		}
		return sb;
	}
	

	/*****************
	 * RecordReceiver Overrides
	 ******************/
	
	@Override
	public boolean okRecordReceived(OkRecord okRecord) throws IllegalArgumentException {
		// First, call super to parse common attributes!
		super.okRecordReceived(okRecord);
		// THEN, parse the OK's details to extract the newly added presets Id.
		newPresetId = FurioParsingTools.presetIdFromWire(getContext());
		// newPresetId stays -1 until an !OK record arrives, and super must have set the context
		// before this line reads it.
		return true;
	}	

	/**
	 * @return the Id with which the cloned Preset was saved
	 */
	public int getNewPresetId() {
		return newPresetId;
	}

	
}
