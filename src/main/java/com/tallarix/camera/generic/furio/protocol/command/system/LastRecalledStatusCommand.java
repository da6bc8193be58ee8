/*
 * Defines the LASTRECALLEDSTATUS command, keeping the session when built from parsed arguments and
 * leaving session and arguments null when built with no arguments.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class LastRecalledStatusCommand extends FurioCommand {
	public final static String CMD_NAME = "LASTRECALLEDSTATUS";
	
	public LastRecalledStatusCommand(FurioSession session, String[] args) {
		super(session, args);
	}
	
	public LastRecalledStatusCommand(){
		super(null, null);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		// Returns the plain name, which has no spaces to strip.
		return CMD_NAME;
	}

}
