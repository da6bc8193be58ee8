/*
 * Handles a category-caption change. A valid category id and the new caption go to the camera
 * model as an EditBankRequest with the session id, and the reply becomes the command's context or
 * an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.category;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.EditBankRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategorySetCaptionCommand;

public class CategorySetCaptionCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        CategorySetCaptionCommand capCommand = (CategorySetCaptionCommand)command;
        Integer catId = capCommand.getCatId();
        String caption = capCommand.getCaption();
        
        // The id is checked before any request is made, and an invalid id reports NOCATEGORYIDARG
        // without contacting the model. The caption itself is not checked here.
        if (FurioParsingTools.isValidCatId(catId))
        {
            EditBankRequest request = new EditBankRequest(catId, caption, session.getSessionId());
            ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
            
            // Only an unknown bank id gets a specific code; every other failure message maps to
            // UNEXPECTED.
            if (resp.isSuccess() && resp.isComplete())
                command.setContext(resp.getDataValue().toString());
            else if (resp.getMessage().equals("Invalid bank ID"))
                command.setErrorCode("CATEGORYNOTFOUND");
            else
                command.setErrorCode("UNEXPECTED");
        }
        else
            command.setErrorCode("NOCATEGORYIDARG");
    }

}
