/*
 * Contract shared by the router and each per-command handler, so the router can itself be treated
 * as a handler.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler;

import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * A failed command still counts as handled; false marks a handler given the wrong command type.
 */
public interface IFurioCommandResponseHandler {

    /**
     * Handles a response to a command
     *
     * @param command The command
     * @param model   The furio device model
     * @return Whether the response was handled
     */
    public boolean handleCommandResponse(FurioCommand command, FurioModel model);
}
