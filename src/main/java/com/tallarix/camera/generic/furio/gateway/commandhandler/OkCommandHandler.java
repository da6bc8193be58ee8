/*
 * Accepts a command without acting on it, so no error code is set and the command is acknowledged.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Holds no state, so one instance can serve many command names.
 */
public class OkCommandHandler implements IFurioCommandHandler {
    // Leaves the command untouched so it is answered with OK.
    @Override
    public void handleFurioCommand(FurioCommand command, FurioSession session,
            GenericFurioGatewayInterface gwDevice) {
        return;
    }
}
