/*
 * Reads one device parameter, fixed at construction, and puts its escaped value into the command's
 * reply. It goes either into the context or into an info record.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.gear.param.OIDUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadParamCommandHandler implements IFurioCommandHandler {
    private String tgtOid;
    private boolean setAsContext;

    public ReadParamCommandHandler(String tgtOid, boolean setAsContext) {
        this.tgtOid = tgtOid;
        this.setAsContext = setAsContext;
    }

    @Override
    public void handleFurioCommand(FurioCommand command, FurioSession session,
            GenericFurioGatewayInterface gwDevice) {

        // The OID string is converted on every call, with "NODATA" passed as the second argument.
        String value = gwDevice.getDevice().getParamValue(OIDUtils.getFrom(tgtOid), "NODATA");
        if (setAsContext) {
            command.setContext(FurioParsingTools.Escape(value));
        } else {
            Map<String, String> argMap = new HashMap<String, String>();
            // The record's single key is the name from getCommandNameCompressed, so each command
            // yields one entry named after itself.
            argMap.put(command.getCommandNameCompressed(), FurioParsingTools.Escape(value));
            command.addInfoRecord(argMap);
        }
    }
}
