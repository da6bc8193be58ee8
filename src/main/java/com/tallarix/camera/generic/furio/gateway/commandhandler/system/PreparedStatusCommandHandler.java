/*
 * Answers a prepared-status query with a fixed reply: one info record, with no record id, holding
 * only the NOTHINGPREPARED flag.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.system;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

import java.util.HashMap;
import java.util.Map;

public class PreparedStatusCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,  GenericFurioGatewayInterface gwDevice) {
		// Nothing is ever reported as prepared
		Map<String, String> args = new HashMap<>();
		args.put("NOTHINGPREPARED", null);
		// The context is cleared here, while the session handlers copy the session context onto
		// the command.
		command.setContext(null);
		command.addInfoRecord(args);
	}

}
