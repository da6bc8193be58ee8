/*
 * Defines the STOP command; its only constructor takes a session but passes null upward, keeping
 * just the arguments.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class StopCommand extends FurioCommand {
	public final static String CMD_NAME = "STOP";

	public StopCommand(FurioSession session, String[] args) {
		super(null, args);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		// "STOP" has no spaces, so the plain name also serves as the compressed name.
		return getCommandName();
	}

}
