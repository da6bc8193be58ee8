/*
 * Handles a preset-delete command. It checks the preset id from a PresetRecallCommand locally,
 * sends a DeletePresetRequest for a valid id, and records the camera model's reply on the command
 * as its context or an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetRecallCommand;

public class PresetDeleteCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        PresetRecallCommand recallCommand = (PresetRecallCommand)command;
        int tgtPresetId = recallCommand.getPresetId();
        
        // An invalid id is rejected with NOPRESETIDARG before any request is made, so the model is
        // only contacted for ids the parsing tools accept.
        if (FurioParsingTools.isValidPresetId(tgtPresetId))
        {
            DeletePresetRequest request = new DeletePresetRequest(tgtPresetId, session.getSessionId());
            ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
            
            // An id that passes the local check but that the model still calls invalid is reported
            // as PRESETNOTFOUND.
            if (resp.isSuccess() && resp.isComplete())
                command.setContext(resp.getDataValue().toString());
            else if (resp.getMessage().equals("Invalid preset ID"))
                command.setErrorCode("PRESETNOTFOUND");
            else
                command.setErrorCode("UNEXPECTED");
        }
        else
            command.setErrorCode("NOPRESETIDARG");
    }

}
