/*
 * Represents SLAVING DISABLE, which takes no axis and may carry one session ID. The received-form
 * constructor keeps the ID only when it parses to an integer other than -1, storing both the text
 * and its value; otherwise the command counts as having no ID. hasSessionId tests the text,
 * getSessionId returns the numeric value, and the wire form writes the text only when it is
 * present.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * <b>SLAVING DISABLE</b> command of the FURIO protocol.
 * <br>
 * SLAVING DISABLE [session id]
 *
 */
public class SlavingDisableCommand extends FurioCommand {
	/** The single-word TOKEN for this command */
	public static final String CMD_NAME = "SLAVING DISABLE";
	
	/** The single-word TOKEN signifying the compressed form of this command */ 
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	/**
	 * Value used when no valid session ID was parsed.
	 */
	private static final int INVALID_SESSION_ID = -1;
	
    /** index in the argument list (args) of the session ID parameter */
    private static final int SESSION_ID_INDEX = 0;
    
    /**
     * The <b>session ID</b> passed with this command, or null if none.
     */
    private final String sessionId;
    
    /**
     * Integer value of the session ID, if one was received.
     */
    private Integer sessionIdVal = INVALID_SESSION_ID;
    
	
	/**
	 * Constructor for creating an instance of a <b>SLAVING DISABLE</b> command object received from the server.
	 * @param session The session from which this request was received, possibly for session context
	 * @param args The arguments passed with this command (as a list of strings)
	 */
	public SlavingDisableCommand(FurioSession session, String[] args) {
		super(session, args);
        // Only the first argument is examined, and any further ones are ignored.
        if (args.length > SESSION_ID_INDEX) {
            String sessionIdStr = args[SESSION_ID_INDEX];
            int sessionIdVal = FurioParsingTools.intFromWire(sessionIdStr, INVALID_SESSION_ID);
            // Because -1 is also the parse-failure default, a received ID of -1 is treated like an
            // unparseable one. For example, 7 is kept with value 7, while -1 or x leaves sessionId
            // null.
            if (sessionIdVal != INVALID_SESSION_ID) {
                this.sessionId = sessionIdStr;
                this.sessionIdVal = sessionIdVal;
            }
            else {
                this.sessionId = null;
            }
        }
        else {
            this.sessionId = null;
        }
	}
	
	/**
	 * The text is stored without parsing, so sessionIdVal keeps its initial -1 and getSessionId
	 * returns -1 even when hasSessionId is true.
	 */
	public SlavingDisableCommand(String sessionId) {
		super(null, null);
		this.sessionId = sessionId;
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
        // With no ID, nothing is appended and the bare command is produced.
        if (sessionId != null) {
        	sb.append(" ").append(sessionId);
        }
        return sb;
    }
    
    /**
     * Was a session ID specified with this command.
     * @return True if a session ID has been specified (and parsed correctly when received), false otherwise
     */
    public boolean hasSessionId() {
        if (sessionId != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Session ID received in the command arguments.
     * @return The integer session ID, or -1 if none was parsed.
     */
    public int getSessionId() {
        // Auto-unboxes the Integer field. The field is never null, because it starts at -1 and is
        // only ever assigned a parsed int.
        return sessionIdVal;
    }
}
