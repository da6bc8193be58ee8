/*
 * Defines the NOP command, which never keeps a session; its one added behavior is that it accepts
 * an update from another NOP.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/*
 * NOP command; does nothing on its own
 */
public class NopCommand extends FurioCommand {
	public final static String CMD_NAME = "NOP";
	
	public NopCommand(FurioSession session, String[] args) {
		super(null, args);
	}

	public NopCommand(){
		super(null, null);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME;
	}
	
	@Override
	public boolean canUpdateWith(FurioCommand cmd){
		// Accepts any NopCommand instance, subclasses included, and rejects every other command
		// type.
		return cmd instanceof NopCommand;
	}
}
