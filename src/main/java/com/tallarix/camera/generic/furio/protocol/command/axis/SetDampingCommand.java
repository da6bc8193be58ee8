/*
 * Represents SET DAMPING, an axis command that carries one integer damping level after the axis
 * name. A locally built request stores the level as given. A received one reads the level from
 * argument index 1 and records NODAMPINGARG when it is absent, or BADDAMPINGARG when it fails to
 * parse or falls outside 1 to 100. Serialisation appends the level after whatever AxisCommand
 * writes.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

/**
 * <b>SET DAMPING</b> command of the FURIO protocol.
 * <br>
 * SET DAMPING &lt;axis&gt; &lt;damping value&gt;
 *
 */
public class SetDampingCommand extends AxisCommand {
    /** The single-word TOKEN for this command */
    public static final String CMD_NAME = "SET DAMPING";
    
    /** The single-word TOKEN signifying the compressed form of this command */
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    
	/** used in parsing as the return value for error/invalidity */
	private static final int INVALID_DAMPING = -1;
	
	
	/** position in the argument list of the damping value */
	private static final int DAMPING_INDEX = 1;
	
	/** the minimum value of a damping command */
	private static final int MIN_DAMPING = 1;
	
	/** the maximum value of a damping command */
	private static final int MAX_DAMPING = 100;
    
    /**
     * Value of the damping parameter, after the axis passed as an argument to this command
     */
    private final int damping;
    

	
	/**
	 * <b>SET DAMPING</b> command constructor used to create a request.
	 * <br><br>
	 * @param axisName The name of the axis whose damping is to be changed.
	 * @param newDamping The desired level of damping to use
	 */
	public SetDampingCommand(String axisName, int newDamping) {
		super(axisName);
        // No range check runs on this path, and the value is written to the wire exactly as
        // passed.
        damping = newDamping;
	}
	
	/**
	 * Constructor for creating an instance of a SET DAMPING command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public SetDampingCommand(FurioSession session, String[] args) {
		super(session, args);
		if (args.length > DAMPING_INDEX) {
			// A token that fails to parse yields -1, which the next check rejects. The range is
			// inclusive: 0 and 101 give BADDAMPINGARG, while 1 and 100 are accepted.
			damping = FurioParsingTools.intFromWire(args[DAMPING_INDEX], INVALID_DAMPING);
			if ( damping == INVALID_DAMPING || damping < MIN_DAMPING || damping > MAX_DAMPING )
				setErrorCode(FurioAxisErrorCodes.ERR_AXIS_BADDAMPINGARG);
		}
		else {
			// The final field still needs a value when the argument is missing, so it takes the -1
			// sentinel, and getDamping then returns -1.
			damping = INVALID_DAMPING;
        	setErrorCode(FurioAxisErrorCodes.ERR_AXIS_NODAMPINGARG);
		}
	}
	

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.furio.protocol.command.FurioCommand#getCommandName()
	 */
	@Override
	public String getCommandName() {
		return CMD_NAME;
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.furio.protocol.command.FurioCommand#getCommandNameCompressed()
	 */
	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME_COMPRESSED;
	}

    /**
     * Get the damping value that was requested.
     * @return The damping value that is to be set.
     */
    public int getDamping() {
        return damping;
    }

    /* (non-Javadoc)
     * @see com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand#appendWireRepresentationArgs(java.lang.StringBuilder)
     */
    @Override
    protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
        // The superclass arguments are appended first, so the damping level is always the last
        // token written.
        sb = super.appendWireRepresentationArgs(sb);
        sb.append(" ").append(Integer.toString(damping));
        return sb;
    }
	
	
}
