/*
 * Handles a category-clone command by sending the source category id and the new caption to the
 * camera model as a CloneBankRequest tagged with the session id. The reply is written back onto
 * the command as its context or as an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.category;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.CloneBankRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryCloneCommand;

public class CategoryCloneCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        CategoryCloneCommand cloneCommand = (CategoryCloneCommand)command;
        Integer catId = cloneCommand.getCatId();
        String caption = cloneCommand.getCaption();
        // No local id check is made here, unlike the delete and set-caption handlers, so a bad id
        // is left for the model to reject.
        CloneBankRequest request = new CloneBankRequest(catId, caption, session.getSessionId());
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // Two different model messages both mean the source bank is missing, and both map to the
        // same CATEGORYNOTFOUND code.
        if (resp.isSuccess() && resp.isComplete())
            command.setContext(resp.getDataValue().toString());
        else if (resp.getMessage().equals("Invalid bank ID") ||
                 resp.getMessage().equals("Bank does not exist"))
            command.setErrorCode("CATEGORYNOTFOUND");
        else
            command.setErrorCode("UNEXPECTED");
    }

}
