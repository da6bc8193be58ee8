/*
 * Represents SET RATIO, an axis command carrying one integer ratio after the axis name. A locally
 * built request keeps the ratio as given. A received one reads the ratio from argument index 1 and
 * records NORATIOARG when it is absent, or BADRATIOARG when it fails to parse or lies outside 1 to
 * 100. The wire form appends the ratio after the superclass output.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

/**
 * <b>SET RATIO</b> command of the FURIO protocol.
 * <br>
 * SET RATIO &lt;axis&gt; &lt;ratio value&gt;
 *
 */
public class SetRatioCommand extends AxisCommand {
    /** The single-word TOKEN for this command */
    public static final String CMD_NAME = "SET RATIO";
    
    /** The single-word TOKEN signifying the compressed form of this command */
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    
	/** used in parsing as the return value for error/invalidity */
	private static final int INVALID_RATIO = -1;
	
	
	/** position in the argument list of the ratio value */
	private static final int RATIO_INDEX = 1;
	
	/** the minimum value of a ratio command */
	private static final int MIN_RATIO = 1;
	
	/** the maximum value of a ratio command */
	private static final int MAX_RATIO = 100;
    
    /**
     * A value between min/max ratios (or [1,100]), after the axis passed as an argument to this command
     */
    private final int ratio;

	
	/**
	 * <b>SET RATIO</b> command constructor used to create a request.
	 * <br><br>
	 * @param axisName The name of the axis whose ratio is to be changed.
	 * @param newRatio The desired ratio
	 */
	public SetRatioCommand(String axisName, int newRatio) {
		super(axisName);
        // No range check is applied here, so out-of-range ratios are serialised unchanged.
        ratio = newRatio;
	}
	
	/**
	 * Constructor for creating an instance of a SET RATIO command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public SetRatioCommand(FurioSession session, String[] args) {
		super(session, args);
		if (args.length > RATIO_INDEX) {
			// A parse failure returns -1, which the range test catches. The bounds are inclusive:
			// 0 or 150 gives BADRATIOARG, while 1, 50 and 100 pass.
			ratio = FurioParsingTools.intFromWire(args[RATIO_INDEX], INVALID_RATIO);
			if ( ratio == INVALID_RATIO || ratio < MIN_RATIO || ratio > MAX_RATIO )
				setErrorCode(FurioAxisErrorCodes.ERR_AXIS_BADRATIOARG);
		}
		else {
			// The final field must still be assigned when the argument is missing, so it gets -1,
			// which getRatio reports.
			ratio = INVALID_RATIO;
        	setErrorCode(FurioAxisErrorCodes.ERR_AXIS_NORATIOARG);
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
     * Get the ratio parameter that was requested.
     * @return The ratio value that is to be set.
     */
    public int getRatio() {
        return ratio;
    }

    /* (non-Javadoc)
     * @see com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand#appendWireRepresentationArgs(java.lang.StringBuilder)
     */
    @Override
    protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
        // The superclass arguments go first, so the ratio is always the final token.
        sb = super.appendWireRepresentationArgs(sb);
        sb.append(" ").append(Integer.toString(ratio));
        return sb;
    }

}
