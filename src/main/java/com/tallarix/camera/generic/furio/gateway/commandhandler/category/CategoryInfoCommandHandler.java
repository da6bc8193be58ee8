/*
 * Handles a category-info command. After a local id check, it sends a BankInfoRequest to the
 * camera model. On a successful, complete reply it turns the returned map into one info record on
 * the command, keyed by bank id, with an escaped caption when one is present.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.category;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.BankInfoRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoCommand;

import java.util.HashMap;
import java.util.Map;

public class CategoryInfoCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        CategoryInfoCommand infoCommand = (CategoryInfoCommand)command;
        Integer catId = infoCommand.getCategoryId();
        
        // An invalid id is rejected with NOCATEGORYIDARG before any request is sent.
        if (!FurioParsingTools.isValidCatId(catId))
            command.setErrorCode("NOCATEGORYIDARG");
        else
        {
            BankInfoRequest request = new BankInfoRequest(session.getSessionId(), catId);
            ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
            
            // Any failed or incomplete reply is reported as CATEGORYNOTFOUND, whatever the model's
            // message says.
            if (resp.isSuccess() && resp.isComplete())
                processCommandResponse(command, resp.getDataValue());
            else
                command.setErrorCode("CATEGORYNOTFOUND");
        }
    }
    
    /**
     * Adds nothing when the data is not a map or lacks an Integer bankid. In that case the command
     * ends with no record and no error code.
     */
    private void processCommandResponse(FurioCommand command, Object dataValue)
    {
        if ((dataValue != null) && (dataValue instanceof Map))
        {
            Map<String, Object> bankMap = (Map<String, Object>)dataValue;
            Map<String, String> bankArgs = new HashMap<>();

            Object bankIdObj = bankMap.get("bankid");
            if ((bankIdObj != null) && (bankIdObj instanceof Integer))
            {
                final String bankIdString = ((Integer)bankIdObj).toString();
                
                Object captionObj = bankMap.get("name");
                // The CAPTION argument is added only for a non-empty String name. Otherwise the
                // record is still added, but with an empty argument map.
                if (captionObj instanceof String)
                    if (!FurioParsingTools.isNullOrEmpty((String)captionObj))
                        bankArgs.put("CAPTION", FurioParsingTools.Escape((String)captionObj));
                
                command.addInfoRecord(bankIdString, bankArgs);
            }
        }
    }

}
