/*
 * Defines the SESSION command, keeping the session when parsed from arguments and leaving both
 * null in the no-argument form.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class SessionCommand extends FurioCommand {
	public final static String CMD_NAME = "SESSION";
	
	public SessionCommand(FurioSession session, String[] args) {
		super(session, args);
	}

	public SessionCommand(){
		super(null, null);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		// The compressed form equals "SESSION" because it holds no spaces.
		return getCommandName();
	}

}
