/*
 * Sends the camera to a stored preset, passing an optional duration, and turns the model's reply
 * into either a context string or a protocol error code. Busy conditions are checked before ID
 * errors, and unsupported cases share the NOFEATURE code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.RunPresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetGotoCommand;

/**
 * The purpose of this class is to process preset run commands by converting
 * them into camera operation requests and sending them to the camera model for
 * processing.
 */
public class PresetRunCommandHandler implements IFurioCommandHandler {

	/**
	 * Process the provided FurioCommand object.
	 */
	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		// This handler checks the type instead of casting; any other command gets NOFEATURE with
		// the flag true and nothing is sent.
		if (command instanceof PresetGotoCommand) {
			PresetGotoCommand runCommand = (PresetGotoCommand) command;
			
			int tgtPresetId = runCommand.getPresetId();
			// The duration is a Float object and is passed to the request as is, null included.
			Float tgtDuration = runCommand.getDuration();
			
			RunPresetRequest request = new RunPresetRequest(tgtPresetId, session.getSessionId(), tgtDuration);

			ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
			if ((resp.isSuccess()) && (resp.isComplete())) {
				// On success the string form of the reply data becomes the command context.
				command.setContext(resp.getDataValue().toString());
			}
			else if ((resp.getMessage().equals("Preset store in progress"))||(resp.getMessage().equals("Camera busy"))) {
				// A preset store in progress and a busy camera both map to BUSY.
				command.setErrorCode("BUSY");
			} else {
				if (resp.getMessage().equals("Invalid preset ID")) {
					// Here "Invalid preset ID" maps to NOPRESETIDARG, and the separate "Preset not
					// found." maps to BADPRESETIDARG.
					command.setErrorCode("NOPRESETIDARG");
				} else if (resp.getMessage().equals("Preset not found.")) {
					command.setErrorCode("BADPRESETIDARG");
				} else if (resp.getMessage().equals("Not supported")) {
					// A model that does not support the action gets the same NOFEATURE code as a
					// wrong command type.
					command.setErrorCode("NOFEATURE", true);
				} else {
					command.setErrorCode("UNEXPECTED");
				}
			}
		} else {
			command.setErrorCode("NOFEATURE", true);
		}
	}

}
