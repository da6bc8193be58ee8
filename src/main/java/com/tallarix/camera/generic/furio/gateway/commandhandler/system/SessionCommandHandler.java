/*
 * Answers a session command only by copying the caller's session context onto the command, adding
 * no info record and setting no error.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.system;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class SessionCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		command.setContext(session.getContext());
	}

}
