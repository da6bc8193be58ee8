/*
 * Models the DISABLE request for one named axis, built locally for sending or parsed from received
 * arguments; AxisCommand handles the axis, argument parsing and wire output, and this class only
 * supplies the command tokens.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * <b>DISABLE</b> command of the FURIO protocol.
 *
 */
public class DisableCommand extends AxisCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "DISABLE";
	
	/** The single-word TOKEN signifying the compressed form of this command */ 
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	
	/**
	 * Constructor for creating an instance of a DISABLE command object for sending to the server.
	 * @param axisName Name of the axis to disable
	 */
	public DisableCommand(String axisName) {
		// The superclass stores the axis name, and DISABLE carries no further arguments.
		super(axisName);
	}
	
	/**
	 * Constructor for creating an instance of a DISABLE command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public DisableCommand(FurioSession session, String[] args) {
		// Beyond what AxisCommand parses for the axis, no arguments are read here.
		super(session, args);
	}
	

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand#getCommandName()
	 */
	@Override
	public String getCommandName() {
		return CMD_NAME;
	}


	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand#getCommandNameCompressed()
	 */
	@Override
	public String getCommandNameCompressed() {
		// CMD_NAME contains no space, so the compressed token is the same word, DISABLE.
		return CMD_NAME_COMPRESSED;
	}

}
