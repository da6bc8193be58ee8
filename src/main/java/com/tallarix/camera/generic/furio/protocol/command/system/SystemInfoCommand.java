/*
 * Defines the SYSTEM INFO command and its space-free variant; the parsed form keeps its session
 * and arguments, and the no-argument form keeps neither.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/* 
 * Perform Standard Furio SystemInfo command sent by client to the server
 */
public class SystemInfoCommand extends FurioCommand {

	public final static String CMD_NAME = "SYSTEM INFO";
	/**
	 * Removing the space yields "SYSTEMINFO", which getCommandNameCompressed returns.
	 */
	public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	public SystemInfoCommand(FurioSession session, String[] args) {
		super(session, args);
	}

	public SystemInfoCommand() {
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
