/*
 * Models the ENABLE request for one named axis, either created for sending or parsed from received
 * arguments; AxisCommand does all the axis parsing and serialisation, and this class contributes
 * only the command tokens.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * <b>ENABLE</b> command of the FURIO protocol.
 *
 */
public class EnableCommand extends AxisCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "ENABLE";
	
	/** The single-word TOKEN signifying the compressed form of this command */ 
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	
	/**
	 * Constructor for creating an instance of a ENABLE command object for sending to the server.
	 * @param axisName Name of the axis to enable
	 */
	public EnableCommand(String axisName) {
		// Only the axis name is kept, in the superclass; ENABLE has no other arguments.
		super(axisName);
	}
	
	/**
	 * Constructor for creating an instance of an ENABLE command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public EnableCommand(FurioSession session, String[] args) {
		// Arguments after the axis are not examined by this class.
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
		// With no space in ENABLE, the compressed token equals the plain one.
		return CMD_NAME_COMPRESSED;
	}

}
