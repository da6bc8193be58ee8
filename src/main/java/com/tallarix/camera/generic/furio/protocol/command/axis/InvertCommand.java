/*
 * Represents the INVERT request for one axis; apart from its tokens, it adds only a two-argument
 * constructor whose number is ignored, so every form carries just the axis name handled by
 * AxisCommand.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * <b>INVERT</b> command of the FURIO protocol.
 *
 */
public class InvertCommand extends AxisCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "INVERT";
	
	/** The single-word TOKEN signifying the compressed form of this command */ 
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	
	/**
	 * Constructor for creating an instance of a INVERT command object for sending to the server.
	 * @param axisName  Name of the axis to invert.
	 */
	public InvertCommand(String axisName) {
		super(axisName);
	}
	/**
	 *  Constructor for creating an instance of a INVERT command object for sending to the server.
	 * @param axisName  Name of the axis to invert.
	 * @param number Unused parameter.
	 */
	public InvertCommand(String axisName, Integer number) {
		// The number is dropped, so the result is the same as a command built from the axis name
		// alone, and no numeric value reaches the wire.
		this(axisName);
	}
	
	/**
	 * Constructor for creating an instance of an INVERT command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public InvertCommand(FurioSession session, String[] args) {
		// AxisCommand alone parses received INVERT commands, and nothing after the axis is
		// examined.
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
		// Equal to INVERT, since the name has no space to strip.
		return CMD_NAME_COMPRESSED;
	}

}
