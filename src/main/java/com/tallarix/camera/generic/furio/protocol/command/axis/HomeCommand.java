/*
 * Represents the HOME request, which names one axis and may put a FORCE flag before it. The
 * outgoing constructor stores both values directly. The received-form constructor looks for an
 * optional leading FORCE, takes the axis after it, and records an axis error code when the axis is
 * missing or empty. appendWireRepresentationArgs writes the flag and the axis in that same order,
 * so a parsed command keeps the argument layout it arrived with.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * <b>HOME</b> command of the FURIO protocol.
 *
 */
public class HomeCommand extends FurioCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "HOME";
	
	/** The single-word TOKEN signifying the compressed form of this command */ 
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	
    private final int FORCE_INDEX = 0;
    
    /**
     * Position of the axis when FORCE occupies position 0.
     */
    private final int ALT_AXIS_INDEX = 1;
    
    private boolean force = false;
    
    private String axisName = null;
	

	/**
	 * Constructor for creating a HOME command object for sending to the server.
	 * @param axisName The name of the axis to home.
	 * @param isForce True if the <code>FORCE</code> argument is to be set
	 */
	public HomeCommand(String axisName, boolean isForce) {
		// A locally built request has no session or argument list, so the base class receives
		// nulls and the fields are set directly.
		super(null, null);
		this.axisName = axisName;
		this.force = isForce;
	}
	
	
	/**
	 * Constructor for creating a HOME (&lt;axis&gt; or FORCE &lt;axis&gt;) command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public HomeCommand(FurioSession session, String[] args) {
		super(session, args);
		
        boolean hasAxisArg = false;
        
        String nextArg = null; // possibly the axis arg if force is not set
        // Examples: [PAN] gives axis PAN without force, and [FORCE, PAN] gives force with axis
        // PAN. [FORCE] alone sets force but leaves no axis, which falls through to NOAXISARG. An
        // empty list also gives NOAXISARG, and arguments after the axis are ignored.
        if (args.length > 0) { // length >= 1
        	hasAxisArg = true;
        	nextArg = args[FORCE_INDEX];
        	if ( FurioParsingTools.convertCommandPartFromWire(nextArg).equals("FORCE")) {
        		force = true;
        		if ( args.length > ALT_AXIS_INDEX) {
        			nextArg = args[ALT_AXIS_INDEX];
        		}
        		else {
        			hasAxisArg = false;
        		}
        	}
        }
        if ( hasAxisArg ) {
        	String axisName = nextArg;
        	// A null or empty axis token records NOTAXIS, and the conversion and context steps
        	// below still run.
        	if ( FurioParsingTools.isNullOrEmpty(axisName)) {
        		setErrorCode(FurioAxisErrorCodes.ERR_AXIS_NOTAXIS);
        	}
        	this.axisName =  FurioParsingTools.convertAxisNameFromWire(axisName);
        	// The session context receives the converted axis name, not the raw token.
        	setContext(this.axisName);
        }
        else  {
        	setErrorCode(FurioAxisErrorCodes.ERR_AXIS_NOAXISARG);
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
        // FORCE must come before the axis, which is the order the received-form constructor
        // expects.
        if (isForced()) {
            sb.append(" ").append("FORCE");
        }
        sb.append(" ").append(axisName);
        return sb;
    }

    public String getAxisName() {
        return axisName;
    }

    public boolean isForced() {
        return force;
    }
	
}
