/*
 * Releases PTZ control by sending the camera model a control-enable request with release set. If
 * the command has no session id, it releases the caller's own control with force. If it has one,
 * it targets that session and forces the release only when the resolved id is invalid. Any failure
 * response maps to UNEXPECTED, and no status line is added.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingDisableCommand;

/**
 * Handles the Slaving-Disable command
 * 
 * Must be matched with SlavingDisableCommand command object
 */
public class SlavingDisableCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,
			GenericFurioGatewayInterface gwDevice) {

		SlavingDisableCommand slvCommand = (SlavingDisableCommand) command;
		
		// Both flags start true, so releasing the caller's own session is always forced.
		boolean release = true;
		boolean force = true;
		
		// Release another session's control only if that session id is invalid
		ISessionId tgtSessionId = session.getSessionId();
		if(slvCommand.hasSessionId()) {
			// The command's id is resolved through the device's session id manager. For a valid
			// other session, force becomes false, so the camera model decides whether that release
			// goes through.
			tgtSessionId = gwDevice.getDevice().getSessionIdManager().getSessionId(slvCommand.getSessionId());
			force = gwDevice.getDevice().getSessionIdManager().isInvalidSessionId(tgtSessionId);
		}

		PtzControlEnableRequest request = new PtzControlEnableRequest(tgtSessionId, force, release);
		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		if(!resp.isSuccess()) {
			slvCommand.setErrorCode("UNEXPECTED");
		}
		
		// Set context to null so the status line is not added
		command.setContext(null);
		
	}

}
