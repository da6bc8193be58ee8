/*
 * Renames the caller's session from the command's name argument. A null or empty name is rejected
 * with the NONAMEARG error code, and the previous name is left in place.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.system;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionNameCommand;

public class SessionNameCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,	GenericFurioGatewayInterface gwDevice) {
		SessionNameCommand nameCmd = (SessionNameCommand)command;
		String sessionName = nameCmd.getName();
		if (sessionName == null || sessionName.isEmpty()) {
			nameCmd.setErrorCode("NONAMEARG");
		}
		else {
			session.setSessionName(sessionName);
		}
		// The context is set on both paths, so the error reply also carries the session context.
		nameCmd.setContext(session.getContext());
	}

}
