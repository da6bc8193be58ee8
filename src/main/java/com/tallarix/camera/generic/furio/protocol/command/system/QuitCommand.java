/*
 * Defines the QUIT command; both constructors pass a null session upward, so instances hold at
 * most their arguments.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class QuitCommand extends FurioCommand {
	public final static String CMD_NAME = "QUIT";
	
	public QuitCommand(){
		super(null, null);
	}

	public QuitCommand(FurioSession session, String[] args) {
		super(null, args);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		// Returns "QUIT" again, because the name has no spaces to remove.
		return getCommandName();
	}

}
