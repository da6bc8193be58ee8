/*
 * Handles the axis list response. It passes the parsed axis list to the model's axis manager, or
 * reports the failure to the manager with the error code.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.axis;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisListCommand;

import java.util.List;

public class AxisListCommandResponseHandler implements IFurioCommandResponseHandler {

    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        boolean handled = true;

        if (command instanceof AxisListCommand) {
            AxisListCommand aCmd = (AxisListCommand) command;
            List<AxisListCommand.AxisListData> data = aCmd.getAxisList();
            // Runs before the isSuccessful test, so the NODATA code set here is already on the
            // command when success is checked.
            if (data.isEmpty() && command.isSuccessful()) {
                // an empty axis list is treated as a failure
                command.setErrorCode("NODATA");
            }
            if (command.isSuccessful()) {
                model.getAxisManager().axisListUpdated(data);
            } else {
                model.getLogger()
                        .warn("Command " + command.getCommandName() + " failed with error " + command.getErrorCode());
                model.getAxisManager().axisListFailed(command.getErrorCode());
            }
        } else {
            model.getLogger().error(
                    "Axis List Command Response Handler called for invalid command type " + command.getClass());
            // Only a wrong command type gives false; a failed or empty list still returns true
            // after the axis manager is told.
            handled = false;
        }
        return handled;
    }
}
