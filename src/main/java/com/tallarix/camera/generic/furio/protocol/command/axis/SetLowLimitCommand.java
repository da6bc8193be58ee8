package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * <b>SET LOWLIMIT</b> command of the FURIO protocol.
 *
 */
public class SetLowLimitCommand extends AxisCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "SET LOWLIMIT";
	
	/** The single-word TOKEN signifying the compressed form of this command */ 
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	
	/**
	 * Constructor for creating an instance of a SET LOWLIMIT command object for sending to the server.
	 * @param axisName The name of an axis to apply changes to.
	 */
	public SetLowLimitCommand(String axisName) {
		super(axisName);
	}
	
	
	/**
	 * Constructor for creating an instance of a SET LOWLIMIT command object for sending to the server.
	 * <br>The 2nd parameter is not used, so this command
	 * is equivalent to the one with just a {@code String axisName}.
	 * @param axisName The name of an axis to apply changes to.
	 * @param newPosition (unused, a NULL value is reasonable)
	 */
	public SetLowLimitCommand(String axisName, Integer newPosition) {
		this(axisName);
	}
	
	
	/**
	 * Constructor for creating an instance of a SET LOWLIMIT command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public SetLowLimitCommand(FurioSession session, String[] args) {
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
		return CMD_NAME_COMPRESSED;
	}


}
