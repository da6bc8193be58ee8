package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * <p>FURIO "PRESET CUT" command.<p>
 * 
 * <p>Wire representation:
 * 
 *  <pre>{@code
 *%PRESET CUT <id>\r\n
 *}</pre>
 */
public class PresetCutCommand extends PresetRecallCommand {

	/**
	 * This command's name
	 */
	public static final String CMD_NAME = "PRESET CUT";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	/**
	 * All Id handling, parsing and wire output is inherited from PresetRecallCommand; only the
	 * command name changes.
	 */
	public PresetCutCommand(int presetId) {
		super (presetId);
	}

	public PresetCutCommand(FurioSession session, String[] rawArgs) {
		super(session, rawArgs);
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


}
