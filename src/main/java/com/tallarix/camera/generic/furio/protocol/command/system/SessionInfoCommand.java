/*
 * Represents SESSION INFO, optionally flagged as a request for the active session; parsing sets
 * the flag from the first argument and serializing writes it back as a trailing ACTIVE.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class SessionInfoCommand extends FurioCommand{
	public final static String CMD_NAME = "SESSION INFO";
	/**
	 * Stripping the space gives "SESSIONINFO".
	 */
	public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	private final static int ACTIVE_INDEX = 0;
	
	/**
	 * Defaults to false, and parsing keeps that value when it receives no arguments.
	 */
	private boolean isGetActiveRequest;
	
	public SessionInfoCommand(FurioSession sess, String[] parts) {
		super(sess, parts);
		if (parts.length > 0){
			// The first argument is decoded from wire form and must equal "ACTIVE" exactly, case
			// included, to set the flag; any further arguments are ignored.
			String argStr = parts[ACTIVE_INDEX];
			isGetActiveRequest = 
					FurioParsingTools.convertCommandPartFromWire(argStr)
						.equals("ACTIVE");
		}
	}
	
	public SessionInfoCommand(boolean isGetActive){
		super(null, null);
		isGetActiveRequest = isGetActive;
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME_COMPRESSED;
	}
	
	public boolean isGetActiveRequest(){
		return isGetActiveRequest;
	}

	@Override
	protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
		// Adds " ACTIVE" only when the flag is set, so a false flag writes no arguments.
		if (isGetActiveRequest) {
			sb.append(" ").append("ACTIVE");
		}
		return sb;
	}
}
