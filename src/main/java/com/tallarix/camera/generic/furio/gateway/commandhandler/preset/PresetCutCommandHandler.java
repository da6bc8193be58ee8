/*
 * Handles a preset-cut command by sending a CutPresetRequest for the preset id held in a
 * PresetRecallCommand. It then records the camera model's reply on the command as its context or
 * an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.CutPresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetRecallCommand;

public class PresetCutCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        PresetRecallCommand recallCommand = (PresetRecallCommand)command;
        // No local id check is made here; the model's own messages decide between the
        // NOPRESETIDARG and BADPRESETIDARG codes.
        int tgtPresetId = recallCommand.getPresetId();
        CutPresetRequest request = new CutPresetRequest(tgtPresetId, session.getSessionId());
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // "Invalid preset ID" maps to NOPRESETIDARG, and "Preset not found.", with its trailing
        // period, maps to BADPRESETIDARG. Matching is exact, so both texts must stay in step with
        // the model.
        if (resp.isSuccess() && resp.isComplete())
            command.setContext(resp.getDataValue().toString());
        else if (resp.getMessage().equals("Preset store in progress") ||
                 resp.getMessage().equals("Camera busy"))
            command.setErrorCode("BUSY");
        else if (resp.getMessage().equals("Invalid preset ID"))
            command.setErrorCode("NOPRESETIDARG");
        else if (resp.getMessage().equals("Preset not found."))
            command.setErrorCode("BADPRESETIDARG");
        else
            command.setErrorCode("UNEXPECTED");
    }

}
