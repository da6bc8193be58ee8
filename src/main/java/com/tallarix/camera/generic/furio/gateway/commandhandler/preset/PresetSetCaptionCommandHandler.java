/*
 * Renames a preset by sending an edit request that carries only its ID and the new caption, then
 * maps the reply to a context string or an error code. The request is tagged with the session ID
 * like the other preset handlers.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetCaptionCommand;

import java.util.HashMap;

/**
 * The purpose of this class is to process preset caption commands by converting
 * them into camera operation requests and sending them to the camera model for
 * processing.
 */
public class PresetSetCaptionCommandHandler implements IFurioCommandHandler {

	/**
	 * Process the provided FurioCommand object.
	 */
	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		PresetSetCaptionCommand presetSetCaption = (PresetSetCaptionCommand) command;
		
		int presetId = presetSetCaption.getPresetId();
		String caption = presetSetCaption.getCaption();
		
		// Only the presetid and name keys are sent; they are the same keys the info handlers read
		// back.
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("presetid", presetId);
		// The caption is stored as given here, while the read side escapes it on the way out.
		args.put("name", caption);
		
		EditPresetRequest request = new EditPresetRequest(args, session.getSessionId());

		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		if ((resp.isSuccess()) && (resp.isComplete())) {
			// On success the string form of the reply data becomes the command context.
			command.setContext(resp.getDataValue().toString());
		} else if (resp.getMessage().equals("Invalid preset ID")) {
			command.setErrorCode("PRESETNOTFOUND");
		} else if (resp.getMessage().equals("Preset store in progress")) {
			// A preset being stored at the same time maps to PRESETINUSE, which the caller sees as
			// distinct from a missing preset.
			command.setErrorCode("PRESETINUSE");
		} else {
			command.setErrorCode("UNEXPECTED");
		}
	}

}
