/*
 * Defines the HALT command; both constructors pass a null session upward, so even a parsed
 * instance keeps only its arguments.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class HaltCommand extends FurioCommand {
	public final static String CMD_NAME = "HALT";
	
	public HaltCommand(){
		super(null, null);
	}

	public HaltCommand(FurioSession session, String[] args) {
		super(null, args);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		// "HALT" has no spaces, so the plain name doubles as the compressed name.
		return getCommandName();
	}

}
