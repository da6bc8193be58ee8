/*
 * Defines the PREPAREDSTATUS command; it has no no-argument constructor, so every instance needs a
 * session and an argument array, and it keeps both.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class PreparedStatusCommand extends FurioCommand {
	public final static String CMD_NAME = "PREPAREDSTATUS";
	
	public PreparedStatusCommand(FurioSession session, String[] args) {
		super(session, args);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME;
	}

}
