/*
 * Handles a preset-cue command. It reads the preset id from a PresetRecallCommand, sends a
 * CuePresetRequest for the session, and writes the reply onto the command as its context or an
 * error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.CuePresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetRecallCommand;

public class PresetCueCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        // The command is cast to PresetRecallCommand, the same type the cut and delete handlers
        // use, so this handler must only receive commands of that type.
        PresetRecallCommand recallCommand = (PresetRecallCommand)command;
        int tgtPresetId = recallCommand.getPresetId();
        CuePresetRequest request = new CuePresetRequest(tgtPresetId, session.getSessionId());
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // Both busy messages map to BUSY. "Not supported" is the only case in these handlers that
        // uses the two-argument setErrorCode, passing true.
        if (resp.isSuccess() && resp.isComplete())
            command.setContext(resp.getDataValue().toString());
        else if (resp.getMessage().equals("Preset store in progress") ||
                 resp.getMessage().equals("Camera busy"))
            command.setErrorCode("BUSY");
        else if (resp.getMessage().equals("Not supported"))
            command.setErrorCode("NOFEATURE", true);
        else
            command.setErrorCode("UNEXPECTED");
    }

}
