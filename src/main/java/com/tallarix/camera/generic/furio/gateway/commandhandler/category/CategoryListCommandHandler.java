/*
 * Handles a category-list command by sending a BankListRequest for the session. On a successful,
 * complete reply it walks the returned list of bank maps and adds one info record per bank to the
 * command, keyed by that bank's id.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.category;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.BankListRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryListCommandHandler implements IFurioCommandHandler {

    @Override
    public void handleFurioCommand(
            FurioCommand command,
            FurioSession session,
            GenericFurioGatewayInterface gwDevice)
    {
        BankListRequest request = new BankListRequest(session.getSessionId());
        ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
        
        // A failed or incomplete reply is reported as a single UNEXPECTED code; there is no
        // per-bank error.
        if (resp.isSuccess() && resp.isComplete())
            processCommandResponse(command, resp.getDataValue());
        else
            command.setErrorCode("UNEXPECTED");
    }
    
    /**
     * A value that is not a list yields no records and no error, and an empty list likewise adds
     * nothing.
     */
    private void processCommandResponse(FurioCommand command, Object dataValue)
    {
        if ((dataValue != null) && (dataValue instanceof List))
        {
            List<Map<String, Object>> bankList = (List<Map<String, Object>>)dataValue;
            Iterator<Map<String, Object>> iter = bankList.iterator();
            
            while (iter.hasNext())
            {
                Map<String, Object> bankMap = iter.next();
                Map<String, String> bankArgs = new HashMap<>();
                
                Object bankIdObj =  bankMap.get("bankid");
                // Entries whose bankid is missing or not an Integer are skipped silently, so the
                // output can hold fewer records than the list. For example, ids 1, null and 3 give
                // records "1" and "3".
                if ((bankIdObj != null) && (bankIdObj instanceof Integer))
                {
                    final String bankIdString = ((Integer)bankIdObj).toString();
                    
                    Object captionObj = bankMap.get("name");
                    // A missing, non-String or empty name leaves the argument map empty; a present
                    // name is escaped before it is stored.
                    if (captionObj instanceof String)
                        if (!FurioParsingTools.isNullOrEmpty((String)captionObj))
                            bankArgs.put("CAPTION", FurioParsingTools.Escape((String)captionObj));
                    
                    command.addInfoRecord(bankIdString, bankArgs);
                }
            }
        }
    }

}
