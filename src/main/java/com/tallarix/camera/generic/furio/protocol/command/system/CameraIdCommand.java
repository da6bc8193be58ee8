/*
 * Defines the CAMERAID command: the session-and-arguments constructor keeps both for a parsed
 * command, and the no-argument constructor leaves both null.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/* 
 * Perform Standard Furio CameraId command sent by client to the server
 */
public class CameraIdCommand extends FurioCommand {

	public final static String CMD_NAME = "CAMERAID";
	/**
	 * Removing spaces leaves "CAMERAID" unchanged, so both name getters return the same text.
	 */
	public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	public CameraIdCommand(FurioSession session, String[] args) {
		super(session, args);
	}

	public CameraIdCommand(){
		super(null, null);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME_COMPRESSED;
	}

}
