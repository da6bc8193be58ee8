package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * <p>FURIO "PRESET DELETE" command.   
 * 
 * <p>Wire representation:
 * 
 *  <pre>{@code
 *%PRESET DELETE <id>\r\n
 *}</pre>
 */
public class PresetDeleteCommand extends PresetRecallCommand {

	/**
	 * This command's name
	 */
	public static final String CMD_NAME = "PRESET DELETE";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	/**
	 * Deletion reuses PresetRecallCommand only for its single preset-Id argument; only the command
	 * name differs.
	 */
	public PresetDeleteCommand(int presetId) {
		super (presetId);
	}

	public PresetDeleteCommand(FurioSession session, String[] rawArgs) {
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
