/*
 * Represents a command that is flagged as an error from the moment it is built. It passes the
 * session and arguments to FurioCommand, then sets the COMMAND error code.
 */
package com.tallarix.camera.generic.furio.protocol.command;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

public class InvalidCommand extends FurioCommand {

    public static final String CMD_NAME = "INVALID";

    public InvalidCommand(FurioSession session, String[] args){
        super(session, args);

        // Set the error code to indicate that this command is invalid
        setErrorCode("COMMAND", true);
    }

    @Override
    public String getCommandName() {
        return CMD_NAME;
    }

    /**
     * Returns the same value as getCommandName, because INVALID has no spaces to strip.
     */
    @Override
    public String getCommandNameCompressed() {
        return CMD_NAME;
    }
}
