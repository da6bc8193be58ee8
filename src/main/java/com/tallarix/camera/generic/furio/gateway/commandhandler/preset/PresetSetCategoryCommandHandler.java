/*
 * Moves a preset into another category by sending a move/copy request with the preset ID, target
 * bank ID and fixed flags, then maps the reply to a context string or one of several error codes.
 * Each failure message is matched as exact text, and anything unmatched becomes UNEXPECTED.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetCategoryCommand;

import java.util.HashMap;

/**
 * The purpose of this class is to process preset category commands by converting
 * them into camera operation requests and sending them to the camera model for
 * processing.
 */
public class PresetSetCategoryCommandHandler implements IFurioCommandHandler {

	/**
	 * Process the provided FurioCommand object.
	 */
	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		PresetSetCategoryCommand presetSetCategory = (PresetSetCategoryCommand) command;
		
		int srcPresetId = presetSetCategory.getPresetId();
		int tgtCategoryId = presetSetCategory.getCategoryId();
		
		HashMap<String,Object> reqArgs = new HashMap<String, Object>();		
		reqArgs.put("presetid", srcPresetId);
		// The protocol's category ID is sent as the model's tgtBankId, matching the bankid to
		// CATEGORY mapping in the info handlers.
		reqArgs.put("tgtBankId", tgtCategoryId);
		// Both flags are fixed to true for every request, so this handler has no path that sends
		// other flag values.
		reqArgs.put("copyMeta", true);
		reqArgs.put("moveSource", true);
		
		PresetMoveCopyRequest request = new PresetMoveCopyRequest(reqArgs, session.getSessionId());

		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		if ((resp.isSuccess()) && (resp.isComplete())) {
			command.setContext(resp.getDataValue().toString());
		} else if ((resp.getMessage().equals("No data stored for preset.")) || (resp.getMessage().equals("Invalid preset ID"))) {
			command.setErrorCode("PRESETNOTFOUND");
		} else if (resp.getMessage().equals("Bank full")) {
			// A full target bank maps to CATEGORYFULL.
			command.setErrorCode("CATEGORYFULL");			
		} else if (resp.getMessage().equals("Requested destination requires push of preset data to camera - move/copy not allowed.")) {
			// A destination that would need preset data pushed to the camera is refused by the
			// model and reported as CAMERABANK.
			command.setErrorCode("CAMERABANK");						
		} else {
			command.setErrorCode("UNEXPECTED");
		}
	}

}
