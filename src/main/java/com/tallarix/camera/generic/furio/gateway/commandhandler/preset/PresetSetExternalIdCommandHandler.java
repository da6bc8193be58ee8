/*
 * Sets or clears a preset's external ID with one edit request. Both command types share the same
 * request, session tagging and error mapping, and differ only in the external ID value put into
 * the arguments.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetClearExternalIdCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetExternalIdCommand;

import java.util.HashMap;

/**
 * The purpose of this class is to process preset set and clear external ID
 * commands by converting them into camera operation requests and sending them
 * to the camera model for processing.
 */
public class PresetSetExternalIdCommandHandler implements IFurioCommandHandler {

	/**
	 * Process the provided FurioCommand object.
	 */
	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		int presetId, externalId;
		EditPresetRequest request;
		
		// The command type decides the value; any other type returns with no request sent and no
		// error code set.
		if (command instanceof PresetSetExternalIdCommand) {
			presetId = ((PresetSetExternalIdCommand) command).getPresetId();
			externalId = ((PresetSetExternalIdCommand) command).getExternalId();			
		} else if (command instanceof PresetClearExternalIdCommand) {
			presetId = ((PresetClearExternalIdCommand) command).getPresetId();
			// Clearing is sent as an ordinary edit with externalid set to -1.
			externalId = -1;
		} else {
			return;
		}
				
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("presetid", presetId);
		// Only presetid and externalid are sent, so no other preset field appears in the edit
		// arguments.
		args.put("externalid", externalId);
		
		request = new EditPresetRequest(args, session.getSessionId());

		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		if ((resp.isSuccess()) && (resp.isComplete())) {
			// On success the string form of the reply data becomes the command context.
			command.setContext(resp.getDataValue().toString());
		} else if (resp.getMessage().equals("Invalid preset ID")) {
			command.setErrorCode("PRESETNOTFOUND");
		} else if (resp.getMessage().equals("Preset store in progress")) {
			// A preset being stored at the same time maps to PRESETINUSE, as in the caption
			// handler.
			command.setErrorCode("PRESETINUSE");
		} else {
			command.setErrorCode("UNEXPECTED");
		}		
	}

}
