/*
 * Handles a preset-copy command by sending a PresetMoveCopyRequest whose argument map names a
 * source preset and a target preset id, with copyMeta set and moveSource cleared. It then maps the
 * camera model's reply onto the command as its context or an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCopyCommand;

import java.util.HashMap;

public class PresetCopyCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        PresetCopyCommand presetCopy = (PresetCopyCommand)command;
        int srcPresetId = presetCopy.getSrcPresetId();
        int tgtPresetId = presetCopy.getTgtPresetId();
        
        // Unlike the clone handler, which sends tgtBankId, this handler addresses a target preset
        // slot through tgtPresetId. The two flags are the same fixed values in both handlers.
        HashMap<String, Object> reqArgs = new HashMap<>();
        reqArgs.put("presetid", srcPresetId);
        reqArgs.put("tgtPresetId", tgtPresetId);
        reqArgs.put("copyMeta", true);
        reqArgs.put("moveSource", false);
        
        PresetMoveCopyRequest request = new PresetMoveCopyRequest(reqArgs, session.getSessionId());
        
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // Three messages map to PRESETNOTFOUND here, including an invalid target preset, which the
        // clone handler does not check for. The remaining codes match the clone handler exactly.
        if (resp.isSuccess() && resp.isComplete())
            command.setContext(resp.getDataValue().toString());
        else if (resp.getMessage().equals("No data stored for preset.") ||
                 resp.getMessage().equals("Invalid preset ID") ||
                 resp.getMessage().equals("Invalid target preset"))
            command.setErrorCode("PRESETNOTFOUND");
        else if (resp.getMessage().equals("Bank full"))
            command.setErrorCode("CATEGORYFULL");
        else if (resp.getMessage().equals("Requested destination requires push of preset data to camera - move/copy not allowed."))
            command.setErrorCode("CAMERABANK");
        else
            command.setErrorCode("UNEXPECTED");
    }

}
