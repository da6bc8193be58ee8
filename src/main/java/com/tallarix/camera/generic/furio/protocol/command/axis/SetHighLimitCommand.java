/*
 * Represents SET HIGHLIMIT, which names only an axis: all three constructors defer to AxisCommand,
 * and this class stores, parses and writes no limit value.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * <b>SET HIGHLIMIT</b> command of the FURIO protocol.
 *
 */
public class SetHighLimitCommand extends AxisCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "SET HIGHLIMIT";
	
	/** The single-word TOKEN signifying the compressed form of this command */ 
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	
	/**
	 * Constructor for creating an instance of a SET HIGHLIMIT command object for sending to the server.
	 * @param axisName The name of an axis to apply changes to.
	 */
	public SetHighLimitCommand(String axisName) {
		// The axis name, held by AxisCommand, is the only state.
		super(axisName);
	}
	
	
	/**
	 * Constructor for creating an instance of a SET HIGHLIMIT command object for sending to the server.
	 * <br>The 2nd parameter is not used, so this command
	 * is equivalent to the one with just a {@code String axisName}.
	 * @param axisName The name of an axis to apply changes to.
	 * @param newPosition (unused, a NULL value is reasonable).
	 */
	public SetHighLimitCommand(String axisName, Integer newPosition) {
		// newPosition is discarded, so null or any number produces the same command as the
		// one-argument constructor.
		this(axisName);
	}
	
	
	/**
	 * Constructor for creating an instance of a SET HIGHLIMIT command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public SetHighLimitCommand(FurioSession session, String[] args) {
		// Arguments after the axis are not read here, so a position sent with the command is not
		// kept by this object.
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
		// Stripping the space gives SETHIGHLIMIT.
		return CMD_NAME_COMPRESSED;
	}


}
