package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * <p>FURIO "PRESET COPY" command.<p>
 * 
 * <p>Wire representation:
 * 
 *  <pre>{@code
 *%PRESET COPY <srcId> <tgtId>\r\n
 *}</pre>
 */
public class PresetCopyCommand extends FurioCommand {

	/**
	 * This command's name
	 */
	public static final String CMD_NAME = "PRESET COPY";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	// Indices of command arguments contained in the command's String[] data
	// NOTE:  NOT simply the arg's position in the command string
	private static final int PRESET_ID_INDEX = 0;
	/**
	 * Both Ids are required; a missing target sets NOTARGETIDARG and stores -1.
	 */
	private static final int TGT_PRESET_ID_INDEX = 1;
	
	
	// Caller-set Ids of Presets involved in the command
	private final int srcPresetId;
	private final int tgtPresetId;
	
	/**
	 * Only a receiver-side constructor exists, so a caller-side copy cannot be built without raw
	 * arguments.
	 */
	public PresetCopyCommand(FurioSession session, String[] rawArgs) {
		super(session, rawArgs);
		
		// Srcid is always the first value
		int id;
		if (rawArgs.length > PRESET_ID_INDEX){
			id = FurioParsingTools.presetIdFromWire(rawArgs[PRESET_ID_INDEX]);
			if (!FurioParsingTools.isValidPresetId(id)) {
				setErrorCode(FurioPresetErrorCodes.ERR_PRESET_BADPRESETIDARG);
			}
			srcPresetId = id;
			
			// Save destination ID
			if (rawArgs.length > TGT_PRESET_ID_INDEX) {
				id = FurioParsingTools.presetIdFromWire(rawArgs[TGT_PRESET_ID_INDEX]);
				if (!FurioParsingTools.isValidPresetId(id)) {
					setErrorCode(FurioPresetErrorCodes.ERR_PRESET_BADTARGETIDARG);
				}
				tgtPresetId = id;
			} else {
				setErrorCode(FurioPresetErrorCodes.ERR_PRESET_NOTARGETIDARG);
				tgtPresetId = -1;
			}
		} else {
			srcPresetId = -1;
			tgtPresetId = -1;
			setErrorCode(FurioPresetErrorCodes.ERR_PRESET_NOPRESETIDARG);
		}

	}
	
	
	/*****************
	 * Getters
	 ******************/

	public int getSrcPresetId() {
		return srcPresetId;
	}
	
	public int getTgtPresetId() {
		return tgtPresetId;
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
		// Invalid or missing Ids are sent as stored, so -1 can show up on the wire.
		sb.append(" ").append(Integer.toString(tgtPresetId));
		return sb;
	}
	
}
