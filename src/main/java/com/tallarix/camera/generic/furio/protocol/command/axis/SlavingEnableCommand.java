/*
 * Represents SLAVING ENABLE, whose only state is a force flag: received commands are forced unless
 * the first argument is REQUEST, and locally built ones take the flag directly. The wire form
 * always writes an explicit FORCE or REQUEST, so a command received with no argument is written
 * back as FORCE.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * <b>SLAVING ENABLE</b> command of the FURIO protocol.
 * <br>
 * SLAVING ENABLE [FORCE | REQUEST]
 *
 */
public class SlavingEnableCommand extends FurioCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "SLAVING ENABLE";

	/** The single-word TOKEN signifying the compressed form of this command */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	/**
	 * The FORCE/REQUEST word is expected first, because this command has no axis.
	 */
	private static final int ARG_INDEX = 0;


	private final boolean force;


	/**
	 * Constructor for creating an instance of a SLAVING ENABLE command object received from the server.
	 * Force is set unless the argument is <code>REQUEST</code>.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public SlavingEnableCommand(FurioSession session, String[] args) {
		super(session, args);
		boolean isForced = true; // by default
		// Any first argument other than REQUEST leaves the command forced, whether it is FORCE, an
		// unknown word or missing altogether. Later arguments are ignored.
		if (args.length > ARG_INDEX) {
			String controlArg = FurioParsingTools.convertCommandPartFromWire(args[ARG_INDEX]);
			// Calling equals on the literal returns false, rather than throwing, if the converted
			// token is null.
			if ("REQUEST".equals(controlArg)) {
				isForced = false;
			}
		}
		this.force = isForced;
	}

	public SlavingEnableCommand(boolean force) {
		// An outgoing request has no session or argument list, so the base class receives nulls.
		super(null, null);
		this.force = force;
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
		if (isForceSet()) {
			sb.append(" ").append("FORCE");
		}
		else {
			sb.append(" ").append("REQUEST");
		}
		return sb;
	}

	/**
     * Is the force parameter set on this request.
     * @return True if slaving is to be forced, false if it is only requested.
     */
    public boolean isForceSet() {
        return force;
    }
}
