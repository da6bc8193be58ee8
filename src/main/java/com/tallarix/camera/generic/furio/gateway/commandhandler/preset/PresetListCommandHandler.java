/*
 * Fetches a list of presets, limited to one category when the command carries a category ID, and
 * adds one info record per usable preset to the command. handleFurioCommand chooses the request
 * form, sends it through the gateway with the session ID, and maps failure messages to error
 * codes. processCommandResponse walks the returned list and applies, to each element, the same
 * field extraction the info handler uses for a single preset.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.preset;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PresetListRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetListCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The purpose of this class is to process preset list commands by converting
 * them into camera operation requests and sending them to the camera model for
 * processing.
 */
public class PresetListCommandHandler implements IFurioCommandHandler {

	/**
	 * Process the provided FurioCommand object.
	 */
	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		PresetListCommand plCommand = (PresetListCommand) command;
		Integer catId = plCommand.getCategoryId();
		PresetListRequest request;
		// With no category ID the one-argument request is used; what that request covers is left
		// to the request and the model.
		if (catId != null) {
			request = new PresetListRequest(session.getSessionId(), catId);
		} else {
			request = new PresetListRequest(session.getSessionId());
		}
		ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
		if ((resp.isSuccess()) && (resp.isComplete())) {
			processCommandResponse(command, resp.getDataValue());
		} else if (resp.getMessage().equals("Invalid bank ID")) {
			command.setErrorCode("CATEGORYNOTFOUND");
		} else {
			command.setErrorCode("UNEXPECTED");
		}
	}

	/**
	 * Takes the returned data and extracts the relevant information. The
	 * retrieved data is then placed into the FURIO command info records.
	 */
	private void processCommandResponse(FurioCommand command, Object dataValue) {
		// Data that is null or not a List yields no records and no error, the same outcome as an
		// empty list.
		if ((dataValue != null) && (dataValue instanceof List)) {
			// Each list element must be a Map from field name to value.
			Iterator<Map<String, Object>> iter = ((List<Map<String, Object>>) dataValue).iterator();
			while (iter.hasNext()) {
				Map<String, Object> shotMap = iter.next();
				// A fresh argument map per element keeps one preset's fields from leaking into the
				// next record.
				Map<String, String> infoArgs = new HashMap<String, String>();
				Object presetIdObj = shotMap.get("presetid");
				// Elements without an Integer presetid are skipped silently, so the record count
				// can be smaller than the list size.
				if ((presetIdObj != null) && (presetIdObj instanceof Integer)) {
					String presetIdString = ((Integer) presetIdObj).toString();
					// Grab relevant record information from the shot map object
					Object captionObj = shotMap.get("name");
					if ((captionObj instanceof String) && (!FurioParsingTools.isNullOrEmpty((String) captionObj))) {
						// Captions are escaped the same way as in the single-preset info reply.
						infoArgs.put("CAPTION", FurioParsingTools.Escape((String) captionObj));
					}
					Object externalIdObj = shotMap.get("externalid");
					if ((externalIdObj != null) && (externalIdObj instanceof Integer)) {
						infoArgs.put("EXTERNALID", ((Integer) externalIdObj).toString());
					}
					Object bankIdObj = shotMap.get("bankid");
					if ((bankIdObj != null) && (bankIdObj instanceof Integer)) {
						infoArgs.put("CATEGORY", ((Integer) bankIdObj).toString());
					}
					Object durationObj = shotMap.get("duration");
					if ((durationObj != null) && (durationObj instanceof Number)) {
						infoArgs.put("DURATION", ((Number) durationObj).toString());
					}
					Object lockedObj = shotMap.get("locked");
					if ((lockedObj != null) && (lockedObj instanceof Boolean)) {
						infoArgs.put("LOCKED", ((Boolean) lockedObj).toString());
					} else {
						// LOCKED defaults to "false" for every element whose locked value is
						// missing or not a Boolean.
						infoArgs.put("LOCKED", Boolean.FALSE.toString());
					}
																						
					// Records are added in the list's iteration order.
					command.addInfoRecord(presetIdString, infoArgs);
				}
   	
			}
		}
	}

}
