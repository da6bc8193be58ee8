/*
 * Sends a login as three text lines, the user name, the password and then a NOP command, instead
 * of a normal named command line.
 */
package com.tallarix.camera.generic.furio.protocol.command;

import com.tallarix.camera.generic.utils.UserProfile;

/**
 * Account login as part of the Furio protocol.
 *
 */
public class FurioLoginCommand extends FurioCommand{

    public static final String CMD_NAME = "LOGIN";
    
    /**
     * Sent as the third line, right after the credentials.
     */
    public static final String START_CMD = "NOP";
    
    private final UserProfile user;
    
    public FurioLoginCommand(UserProfile user) {
        // Passes no session or arguments; everything this command sends comes from the user
        // profile.
        super(null,null);
        this.user = user;
    }
    
    /**
     * Appends this command into the provided string builder in the TSL wire representation required 
     * to execute the command.
     * 
     * @param sb - StringBuilder to append the command to.
     * 
     * @return StringBuilder with the command appended
     */
    @Override
    public StringBuilder appendWireRepresentation(StringBuilder sb) {
        
        // Replaces the base method entirely, so getCommandName and appendWireRepresentationArgs
        // are not used; each line ends in CRLF.
        sb.append(user.getName()).append("\r\n");
        sb.append(user.getPassword()).append("\r\n");
        sb.append(START_CMD).append("\r\n");
        return sb;
    }
    
    /**
     * Returns null as this command has no default command name.
     */
    @Override
    public String getCommandName() {
        return null;
    }
    
    /**
     * Returns null as this command has no compressed command name.
     */
    @Override
    public String getCommandNameCompressed() {
        return null;
    }

    /**
     * Overriding this function so login invalid responses are not logged.
     */
    @Override
    public boolean logInvalidResponses() {
        // Keeps invalid replies to the login exchange out of the log.
        return false;
    }
}
