/*
 * Defines the VERSION command; neither constructor passes a session upward, so no instance carries
 * session context.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class VersionCommand extends FurioCommand {
	public final static String CMD_NAME = "VERSION";
	
	public VersionCommand(FurioSession session, String[] args) {
		super(null, args); // no context
	}

	public VersionCommand(){
		super(null, null);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		// The compressed name is just "VERSION", as there is no space to strip.
		return getCommandName();
	}

}
