package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetPositionCommand;

/**
 * The purpose of this class is to process preset store commands by converting
 * them into camera operation requests and sending them to the camera model for
 * processing.
 */
public class PresetSetPositionCommandHandler implements IFurioCommandHandler {

	/**
	 * Process the provided FurioCommand object.
	 */
	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		// The cast assumes this handler only receives preset position commands.
		PresetSetPositionCommand presetSetPosition = (PresetSetPositionCommand) command;
		
		// Auto-unboxing throws NullPointerException if no preset ID is present.
		int presetId = presetSetPosition.getPresetId();
		
		// Only the ID and session are sent, so the stored position comes from the camera's current
		// state.
		StorePresetRequest request = new StorePresetRequest(presetId, session.getSessionId());

		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		// An incomplete response is reported as an error even if flagged successful.
		if ((resp.isSuccess()) && (resp.isComplete())) {
			command.setContext(resp.getDataValue().toString());
		} else if (resp.getMessage().equals("Invalid preset ID")) {
			command.setErrorCode("PRESETNOTFOUND");
		} else {
			command.setErrorCode("UNEXPECTED");
		}
	}

}
