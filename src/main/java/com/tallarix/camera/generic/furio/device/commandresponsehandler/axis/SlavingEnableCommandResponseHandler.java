/*
 * Mirror of the disable handler: marks the head active in the axis manager when a slaving-enable
 * command succeeds. On failure it only logs the error code, so the active flag is left unchanged.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.axis;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingEnableCommand;

public class SlavingEnableCommandResponseHandler implements IFurioCommandResponseHandler {

    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        boolean handled = true;

        if (command instanceof SlavingEnableCommand) {
            if (command.isSuccessful()) {
                // Set only after a successful response, so the head is never marked active by a
                // failed enable.
                model.getAxisManager().setHeadActive(true);
            } else {
                model.getLogger()
                        .warn("Command " + command.getCommandName() + " failed with error " + command.getErrorCode());
            }
        } else {
            model.getLogger().error(
                    "Slaving Enable Command Response Handler called for invalid command type " + command.getClass());
            // Returns false only for a wrong command type; a failed enable still counts as
            // handled.
            handled = false;
        }
        return handled;
    }
}
