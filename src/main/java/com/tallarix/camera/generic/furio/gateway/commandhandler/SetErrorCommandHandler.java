/*
 * Marks every command it handles with one error code fixed at construction, passing along a flag
 * that is false unless set.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class SetErrorCommandHandler implements IFurioCommandHandler {
    /**
     * Both constructors overwrite this value.
     */
    private String errorCode = "NOT SET";
    private boolean suppressErrorAction = false;

    public SetErrorCommandHandler(String errorCode) {
        this.errorCode = errorCode;
    }

    public SetErrorCommandHandler(String errorCode, boolean suppressErrorAction) {
        this.errorCode = errorCode;
        this.suppressErrorAction = suppressErrorAction;
    }

    @Override
    public void handleFurioCommand(FurioCommand command, FurioSession session,
            GenericFurioGatewayInterface gwDevice) {
        // FurioCommandHandler skips any command that arrives already carrying an error code.
        command.setErrorCode(errorCode, suppressErrorAction);
    }
}
