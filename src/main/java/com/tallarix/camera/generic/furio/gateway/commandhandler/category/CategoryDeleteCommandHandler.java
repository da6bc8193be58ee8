/*
 * Handles a category-delete command, checking the category id locally first. Only a valid id
 * produces an EraseBankRequest carrying the force flag and the session id. The model's reply then
 * becomes the command's context on success, or one of four error codes otherwise.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.category;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryDeleteCommand;

public class CategoryDeleteCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        CategoryDeleteCommand delCommand = (CategoryDeleteCommand)command;
        Integer catId = delCommand.getCatId();
        // The force flag is passed to the model unchanged and is not inspected here.
        boolean force = delCommand.isForceSet();
        
        // An invalid id stops before any request is sent and reports NOCATEGORYIDARG, so the model
        // never sees it.
        if (FurioParsingTools.isValidCatId(catId))
        {
            EraseBankRequest request = new EraseBankRequest(catId, force, session.getSessionId());
            ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
            
            // Each known refusal gets its own code: an unknown bank, the default bank, or a bank
            // still holding presets. Matching is exact on the message text, and anything else
            // becomes UNEXPECTED.
            if (resp.isSuccess() && resp.isComplete())
                command.setContext(resp.getDataValue().toString());
            else if (resp.getMessage().equals("Invalid bank ID"))
                command.setErrorCode("CATEGORYNOTFOUND");
            else if (resp.getMessage().equals("Default bank cannot be deleted"))
                command.setErrorCode("NODEFAULTCATEGORYDELETE");
            else if (resp.getMessage().equals("Presets stored in bank"))
                command.setErrorCode("NOTEMPTY");
            else
                command.setErrorCode("UNEXPECTED");
        }
        else
            command.setErrorCode("NOCATEGORYIDARG");
    }

}
