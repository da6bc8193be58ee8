/*
 * Fallback response handler that only logs the outcome of a command no other handler claims: a
 * debug line on success, or a warning with the error code on failure.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler;

import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class DefaultCommandResponseHandler implements IFurioCommandResponseHandler {

    /**
     * Creates a default command response handler.
     */
    public DefaultCommandResponseHandler() {

    }

    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        boolean handled = true;

        if (command.isSuccessful()) {
            model.getLogger()
                    .debug("Received successful response to command " + command.getCommandName()
                            + " - no command handler available for this command.");
        } else {
            model.getLogger().warn("Command " + command.getCommandName() + " failed with error "
                    + command.getErrorCode() + " - no command handler available for this command.");
        }

        // Always true, even for a failed command, so a fallback response never reports as
        // unhandled.
        return handled;
    }

}
