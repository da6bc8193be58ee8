/*
 * Handles a category-add command by sending its caption to the camera model as an AddBankRequest
 * tagged with the session id. It then writes the result back onto the same command object: the
 * response data becomes the command's context, or a protocol error code is set instead.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.category;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryAddCommand;

public class CategoryAddCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        CategoryAddCommand addCommand = (CategoryAddCommand)command;
        String caption = addCommand.getCaption();
        AddBankRequest request = new AddBankRequest(caption, session.getSessionId());
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // Only a response that is both successful and complete counts as done. Any other outcome
        // is mapped by an exact, case-sensitive match on the model's message, so a reworded
        // message falls through to UNEXPECTED.
        if (resp.isSuccess() && resp.isComplete())
            command.setContext(resp.getDataValue().toString());
        else if (resp.getMessage().equals("Invalid bank ID"))
            command.setErrorCode("CATEGORYNOTFOUND");
        else
            command.setErrorCode("UNEXPECTED");
    }

}
