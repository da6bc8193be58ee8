/*
 * Handles a preset-clone command by building an argument map for a PresetMoveCopyRequest. The map
 * names a source preset and a target category, with copyMeta and moveSource fixed. The handler
 * then maps the model's reply onto the command as its context or an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCloneCommand;

import java.util.HashMap;

public class PresetCloneCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        PresetCloneCommand presetClone = (PresetCloneCommand)command;
        int srcPresetId = presetClone.getSrcPresetId();
        int tgtCategoryId = presetClone.getTgtCategoryId();
        
        // The target is given as a bank through tgtBankId, where the copy handler sends
        // tgtPresetId instead. copyMeta true and moveSource false are the same fixed values for
        // every clone.
        HashMap<String, Object> reqArgs = new HashMap<>();
        reqArgs.put("presetid", srcPresetId);
        reqArgs.put("tgtBankId", tgtCategoryId);
        reqArgs.put("copyMeta", true);
        reqArgs.put("moveSource", false);
        
        PresetMoveCopyRequest request = new PresetMoveCopyRequest(reqArgs, session.getSessionId());
        
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // Both a preset with no stored data and an unknown preset id count as PRESETNOTFOUND. The
        // long CAMERABANK message must match the model's text character for character.
        if (resp.isSuccess() && resp.isComplete())
            command.setContext(resp.getDataValue().toString());
        else if (resp.getMessage().equals("No data stored for preset.") ||
                 resp.getMessage().equals("Invalid preset ID"))
            command.setErrorCode("PRESETNOTFOUND");
        else if (resp.getMessage().equals("Bank full"))
            command.setErrorCode("CATEGORYFULL");
        else if (resp.getMessage().equals("Requested destination requires push of preset data to camera - move/copy not allowed."))
            command.setErrorCode("CAMERABANK");
        else
            command.setErrorCode("UNEXPECTED");
    }

}
