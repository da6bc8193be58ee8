/*
 * Forwards one axis's status response to the axis manager, keyed by the axis name the command
 * carries. On success it passes the axis data; on failure it passes the error code, which is also
 * logged.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.axis;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisStatusCommand;

public class AxisStatusCommandResponseHandler implements IFurioCommandResponseHandler {

    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        boolean handled = true;

        if (command instanceof AxisStatusCommand) {
            AxisStatusCommand sCmd = (AxisStatusCommand) command;
            if (command.isSuccessful()) {
                model.getAxisManager().axisStatusUpdated(sCmd.getAxisName(), sCmd.getAxisData());
            } else {
                model.getLogger()
                        .warn("Command " + command.getCommandName() + " failed with error " + command.getErrorCode());
                // sCmd and command are the same object, so this is the error code that was just
                // logged.
                model.getAxisManager().axisStatusError(sCmd.getAxisName(), sCmd.getErrorCode());
            }
        } else {
            model.getLogger().error(
                    "Axis Status Response Handler called for invalid command type " + command.getCommandName());
            // False only for a wrong command type; a failed status still counts as handled.
            handled = false;
        }

        return handled;
    }
}
