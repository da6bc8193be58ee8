/*
 * Requests PTZ control for the calling session by sending a control-enable request with release
 * off and force taken from the command. A denied request reports INUSE and puts the response's
 * data value into the context. Any other failure gives UNEXPECTED with no context. Success leaves
 * the context null, so no status line is added.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingEnableCommand;

/**
 * Handles the Slaving-Enable command
 * 
 * Must be matched with SlavingEnableCommand command object
 */
public class SlavingEnableCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,
			GenericFurioGatewayInterface gwDevice) {

		SlavingEnableCommand slvCommand = (SlavingEnableCommand) command;
		
		boolean release = false;
		boolean force = slvCommand.isForceSet();

		PtzControlEnableRequest request = new PtzControlEnableRequest(session.getSessionId(), force, release);
		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		// Cleared before the check so that only the INUSE case sets a context.
		slvCommand.setContext(null);
		if(!resp.isSuccess()) {
			String errCode = "UNEXPECTED";
			// A denial is recognised only by this exact message text. Any other message falls
			// through to UNEXPECTED.
			if("Request denied.".equals(resp.getMessage())) {
				// Already in use
				errCode = "INUSE";
				// The string form of the response's data value becomes the context, so the INUSE
				// reply carries it.
				slvCommand.setContext(resp.getDataValue().toString());
			}
			slvCommand.setErrorCode(errCode);
		}
		
	}

}
