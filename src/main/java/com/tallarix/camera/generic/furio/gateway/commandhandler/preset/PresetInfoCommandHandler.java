/*
 * Looks up one preset through the camera model and turns its stored fields into a single info
 * record on the command, or sets a protocol error code instead. handleFurioCommand checks the
 * preset ID argument, builds a PresetInfoRequest tagged with the session ID, sends it through the
 * gateway, and maps the reply's message text to error codes. Only a reply that is both successful
 * and complete reaches processCommandResponse, which reads a map of named fields and copies the
 * usable ones into string arguments.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PresetInfoRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The purpose of this class is to process preset info commands by converting
 * them into camera operation requests and sending them to the camera model for
 * processing.
 */
public class PresetInfoCommandHandler implements IFurioCommandHandler {

	/**
	 * Process the provided FurioCommand object.
	 */
	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		PresetInfoCommand infoCommand = (PresetInfoCommand) command;
		Integer presetId = infoCommand.getPresetId();
		// A missing preset ID stops here before any request is sent, so the error code is the only
		// output.
		if (presetId == null) {
			command.setErrorCode("NOPRESETIDARG");
			return;
		}
		PresetInfoRequest request = new PresetInfoRequest(session.getSessionId(), presetId);

		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		// Both flags must hold; a successful but incomplete reply falls through to message
		// matching and, unless its text matches, ends as UNEXPECTED.
		if ((resp.isSuccess()) && (resp.isComplete())) {
			processCommandResponse(command, resp.getDataValue());
		} else if ((resp.getMessage().equals("Invalid preset ID")) || (resp.getMessage().equals("No data stored for preset."))) {
			// Two model messages, an unknown ID and an ID with nothing stored, both map to
			// PRESETNOTFOUND; matching is on exact text, so any other wording lands in UNEXPECTED.
			command.setErrorCode("PRESETNOTFOUND");
		} else {
			command.setErrorCode("UNEXPECTED");
		}
	}

	/**
	 * Takes the returned data and extracts the relevant information. The
	 * retrieved data is then placed into the FURIO command info records.
	 */
	private void processCommandResponse(FurioCommand command, Object dataValue) {
		// Data that is null or not a Map adds no record and sets no error, so the command ends
		// with no info rows.
		if ((dataValue != null) && (dataValue instanceof Map)) {
			Map<String, Object> shotMap = (Map<String, Object>) dataValue;
			Map<String, String> infoArgs = new HashMap<String, String>();
			Object presetIdObj = shotMap.get("presetid");
			// The preset ID keys the record; without an Integer presetid the whole entry is
			// dropped, even if its other fields are present.
			if ((presetIdObj != null) && (presetIdObj instanceof Integer)) {
				String presetIdString = ((Integer) presetIdObj).toString();
				// Grab relevant record information from the shot map object
				Object captionObj = shotMap.get("name");
				// instanceof is false for null, so a missing name, a non-string, or one
				// isNullOrEmpty rejects leaves CAPTION out; a kept name is passed through Escape
				// before storing.
				if ((captionObj instanceof String) && (!FurioParsingTools.isNullOrEmpty((String) captionObj))) {
					infoArgs.put("CAPTION", FurioParsingTools.Escape((String) captionObj));
				}
				Object externalIdObj = shotMap.get("externalid");
				if ((externalIdObj != null) && (externalIdObj instanceof Integer)) {
					infoArgs.put("EXTERNALID", ((Integer) externalIdObj).toString());
				}
				Object bankIdObj = shotMap.get("bankid");
				if ((bankIdObj != null) && (bankIdObj instanceof Integer)) {
					// The model's bankid is reported under the protocol's CATEGORY key.
					infoArgs.put("CATEGORY", ((Integer) bankIdObj).toString());
				}
				Object durationObj = shotMap.get("duration");
				// Any Number is accepted and written with its own toString, so a Float 2.5 gives
				// "2.5" and an Integer 3 gives "3".
				if ((durationObj != null) && (durationObj instanceof Number)) {
					infoArgs.put("DURATION", ((Number) durationObj).toString());
				}
				Object lockedObj = shotMap.get("locked");
				if ((lockedObj != null) && (lockedObj instanceof Boolean)) {
					// LOCKED is always present: a missing or non-Boolean value is reported as
					// "false".
					infoArgs.put("LOCKED", ((Boolean) lockedObj).toString());
				} else {
					infoArgs.put("LOCKED", Boolean.FALSE.toString());
				}
	
				// Optional fields that failed their checks are simply absent from infoArgs rather
				// than sent empty.
				command.addInfoRecord(presetIdString, infoArgs);
			}
		}
	}

}
