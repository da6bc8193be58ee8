package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * <p>FURIO "PRESET CLEAR EXTERNALID" command.<p>
 * 
 * <p>Wire representation:
 * 
 *  <pre>{@code
 *%PRESET CLEAR EXTERNALID <id>\r\n
 *}</pre>
 */
public class PresetClearExternalIdCommand extends FurioCommand {

	/**
	 * This command's name
	 */
	public static final String CMD_NAME = "PRESET CLEAR EXTERNALID";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	// Indices of command arguments contained in the command's String[] data
	// NOTE:  NOT simply the arg's position in the command string
	private static final int PRESET_ID_INDEX = 0;

	
	// ID passed in command
	public int presetId = -1;
	
	/**
	 * No check is made on presetId here; it is sent as given.
	 */
	public PresetClearExternalIdCommand(int presetId) {
		super (null, null);
		this.presetId = presetId;
	}

	public PresetClearExternalIdCommand(FurioSession session, String[] rawArgs) {
		super(session, rawArgs);
		
		// Only a value of exactly -1 counts as a parse failure here; other values, including ones
		// isValidPresetId would reject, are accepted and set as context.
		if (rawArgs.length > 0) {
			// -1 indicates the Id couldn't be parsed
			Integer id = FurioParsingTools.presetIdFromWire(rawArgs[PRESET_ID_INDEX]);
			// id is assigned from presetIdFromWire, so a null return would throw on the unboxing
			// before this check runs.
			if (id.intValue() == FurioParsingTools.INVALID_PRESET_ID){
				setErrorCode(FurioPresetErrorCodes.ERR_PRESET_BADPRESETIDARG);
			} else {
				// Save valid Id
				presetId = id;
				
				// Put this data item in the record's KEY, for standard scheme for determining 
				// if a command got its expected response record.
				setContext(Integer.toString(presetId));			
			}
		} else {
			setErrorCode(FurioPresetErrorCodes.ERR_PRESET_NOPRESETIDARG);
		}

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
		// With a failed parse, presetId stays -1 and "-1" is what would be sent.
		sb.append(" ").append(Integer.toString(presetId));
		return sb;
	}
	
	
	/*****************
	 * Getters
	 ******************/
	
	public int getPresetId() {
		return presetId;
	}

}
