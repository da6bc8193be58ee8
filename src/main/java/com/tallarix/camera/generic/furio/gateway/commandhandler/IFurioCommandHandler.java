/*
 * Defines the one operation every Furio command handler implements; since it returns nothing,
 * results go back through the command it is given.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Interface for classes that handle furio commands.
 *
 */
public interface IFurioCommandHandler {
    public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice);
}
