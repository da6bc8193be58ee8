/*
 * Marks the head inactive in the axis manager once a slaving-disable command succeeds. On failure
 * it only logs, leaving the head's active flag as it was.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.axis;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingDisableCommand;

public class SlavingDisableCommandResponseHandler implements IFurioCommandResponseHandler {

    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        boolean handled = true;

        if (command instanceof SlavingDisableCommand) {
            if (command.isSuccessful()) {
                model.getAxisManager().setHeadActive(false);
            } else {
                // There is no axis manager call here, so a failed disable does not change the
                // recorded head state.
                model.getLogger()
                        .warn("Command " + command.getCommandName() + " failed with error " + command.getErrorCode());
            }
        } else {
            model.getLogger().error(
                    "Slaving Disable Command Response Handler called for invalid command type " + command.getClass());
            // A wrong command type is the only case that reports unhandled.
            handled = false;
        }
        return handled;
    }
}
