/*
 * Represents SLAVING SET INPUTS, a list of axis and position pairs gathered into a map keyed by
 * converted axis name. The received-form constructor walks the arguments two at a time and stores
 * each pair with a float position. It records BADVALUEARG for any pair with an empty axis or an
 * unparseable value. The wire form writes each entry as axis then value, printing Integer values
 * plainly and all other numbers to three decimal places.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>SLAVING SET INPUTS</b> command of the FURIO protocol.
 * <br>
 * SLAVING SET INPUTS {&lt;axis&gt; &lt;position&gt;}
 * <br>
 * The axes and positions are repeated for each one to be changed.
 *
 */
public class SlavingSetInputsCommand extends FurioCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "SLAVING SET INPUTS";
	
	/** decimal places used when writing non-integer positions */
	private static final int POS_DP = 3;

	/** The single-word TOKEN signifying the compressed form of this command */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	private static final float INVALID_VALUE = Float.NaN;


	/**
	 * HashMap gives no ordering, so pairs may be written in a different order than received, and a
	 * repeated axis keeps only its last value.
	 */
	private Map<String,Number> axisValues = new HashMap<String,Number>();



	/**
	 * Constructor for creating an instance of a SLAVING SET INPUTS command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public SlavingSetInputsCommand(FurioSession session, String[] args) {
		super(session, args);
		int index = 0;
		// Stopping at length-1 skips a trailing axis that has no value, so [PAN, 1.5, TILT] stores
		// only PAN.
		while (index < args.length-1) {
			String axisName = FurioParsingTools.convertAxisNameFromWire(args[index++]);
			Float axisValue = FurioParsingTools.floatFromWire(args[index++], Float.NaN);
			// A bad pair is skipped but parsing continues, so the map can hold the valid pairs
			// alongside an error code.
			if (FurioParsingTools.isNullOrEmpty(axisName) || axisValue.isNaN()) {
				setErrorCode(FurioAxisErrorCodes.ERR_AXIS_BADVALUEARG);
			}
			else {
				axisValues.put(axisName, axisValue);
			}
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


	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.furio.protocol.command.FurioCommand#appendWireRepresentationArgs(java.lang.StringBuilder)
	 */
	@Override
	protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
		for (Map.Entry<String,Number> axis : axisValues.entrySet()) {
			sb.append(" ").append(axis.getKey());
			Number axisVal = axis.getValue();
			// The received-form constructor only stores Float values, so those always take the
			// decimal branch.
			if (axisVal instanceof Integer) {
				sb.append(" ").append(Integer.toString(((Integer)axisVal)));
			}
			else {
				sb.append(" ").append(FurioParsingTools.doubleToString(axisVal.doubleValue(),POS_DP));
			}
		}
		return sb;
	}
	
	/**
	 * Returns the internal map itself, so a caller's changes alter what is serialised.
	 */
	public Map<String,Number> getRequestedValues() {
		return axisValues;
	}

}
