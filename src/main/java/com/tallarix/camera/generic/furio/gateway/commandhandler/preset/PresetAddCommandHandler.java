/*
 * Handles a preset-add command by asking the camera model to store a preset, via a
 * StorePresetRequest carrying the caption, target category id and session id. It then maps the
 * reply onto the command as its context or an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetAddCommand;

public class PresetAddCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        PresetAddCommand presetAdd = (PresetAddCommand)command;
        
        String tgtCaption = presetAdd.getCaption();
        Integer tgtCatId = presetAdd.getCategoryId();
        // Neither the caption nor the category id is checked locally; both go to the request
        // exactly as the command returns them.
        StorePresetRequest request = new StorePresetRequest(tgtCaption, tgtCatId, session.getSessionId());
        
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // Two distinct messages, a store already running or a busy camera, both map to BUSY. A
        // full bank maps to CATEGORYFULL, and anything else to UNEXPECTED.
        if (resp.isSuccess() && resp.isComplete())
            command.setContext(resp.getDataValue().toString());
        else if (resp.getMessage().equals("Preset store in progress") ||
                 resp.getMessage().equals("Camera busy"))
            command.setErrorCode("BUSY");
        else if (resp.getMessage().equals("Bank full"))
            command.setErrorCode("CATEGORYFULL");
        else
            command.setErrorCode("UNEXPECTED");
    }
}
