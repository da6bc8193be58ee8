package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.GenericPresetRequest;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetAddCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetAxisData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCloneCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetCaptionCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetDurationCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetExternalIdCommand;

import java.util.Map;

/**
 * A class to manage a preset added command.  There are two scenarios the necessitate the class
 * 1. FurioPresetManager receives a PresetAdded event from Furio.  In response it sends a sequence
 *    of commands to determine the parameters of the new preset and add it to the camera model.
 *    
 * 2. FurioPresetManager gets a request via IController to add a new preset. In response again it sends
 *    Furio a sequence of commands to create the preset then add it to the camera model.
 */
public class AddPresetManager implements IFurioCommandListener {

	private final FurioPresetManager presetManager;
	private ISessionId sessionId;
	private Preset newPreset;			// Details of the new preset.
	/**
	 * Null for event-driven additions; while null, no asynchronous response is sent.
	 */
	private GenericPresetRequest request;	// The request that caused this new preset to be added, if any.
	/**
	 * Counts failed INFO attempts for the current sequence; see MAX_RETRIES.
	 */
	private int retryCount=0;
	private static final int MAX_RETRIES = 2;
	/**
	 * Collects failures of the optional set commands; a non-empty value turns the final response
	 * into a fail.
	 */
	private String warningStr = "";
	
	
	public AddPresetManager(FurioPresetManager presetManager) {
		this.presetManager = presetManager;
	}
	
   /**
    * Method called by FurioPresetManager when it receives a PresetAdded event from Furio.
    * This kicks off a sequence of commands to set up the new preset.
    */
	public void handleAddPresetEvent (int presetId) {
		// Event-driven additions have no requester, so the default session is used when the preset
		// is updated and added to the model.
		sessionId = presetManager.getDefaultSessionId();
		presetManager.getLogger().user("New preset " + presetId +" detected.");
		// The preset is created now with only its id so the INFO reply can be matched to it by id.
		newPreset = new Preset(presetManager, presetId);
		FurioCommand presetInfoCommand = new PresetInfoCommand(presetId);
		presetInfoCommand.setListener(this);
		presetManager.queueCommand(presetInfoCommand, false, false);
	}
	
	/**
	 * Method called by FurioPresetManager when it receives a request from IController
	 * to send a STORE PRESET command to Furio.
	 * This kicks off a sequence of commands to set up the new preset.
	 */
	public ICameraModelResponse handleStorePresetRequest(StorePresetRequest storePresetRequest) {
		ICameraModelResponse response = null;
		sessionId = storePresetRequest.getSessionId();
		this.request = storePresetRequest;
		String caption = storePresetRequest.getShotName();
		Integer catId = storePresetRequest.getBankId();
		Integer externalId = storePresetRequest.getExternalIdFromRequest(presetManager.getDisplayOffset());
		
		boolean success = true;
		// A caption is required because PresetAddCommand is built from the caption and the
		// category.
		if(caption == null) {
			presetManager.getLogger().warn("Store Preset request rejected - no caption set in request.");
			response = GenericCameraModelResponseFactory.getFailResponse("Missing caption");
			success = false;
		}
		else if(catId == null || !FurioParsingTools.isValidCatId(catId)) {
			presetManager.getLogger().warn("Store Preset request rejected - no category set in request.");
			response = GenericCameraModelResponseFactory.getFailResponse("Missing category");
			success = false;
		}
		else if(presetManager.locateCategory(catId) == null) {
			presetManager.getLogger().warn("Store Preset request rejected - invalid category id "+ catId);
			response = GenericCameraModelResponseFactory.getFailResponse("Invalid category");
			success = false;
		}
		else if(externalId != null && FurioParsingTools.isValidExternalId(externalId)) {
			String respStr = presetManager.validateExternalId(externalId, catId);
			if(!respStr.equals("OK")) {
				presetManager.getLogger().warn("Store Preset request rejected - invalid external id - "+ respStr);
				response = GenericCameraModelResponseFactory.getFailResponse(respStr);
				success = false;
			}
		}
		if(success) {
			presetManager.getLogger().user("Sending request to add new preset "+ caption +" to category "+ catId);
			FurioCommand presetAddCommand = new PresetAddCommand(caption, catId);
			presetAddCommand.setListener(this);
			presetManager.queueCommand(presetAddCommand, false, false);
			// This only confirms the command was queued. The done or fail result is sent later
			// from onCommandComplete through the request's response handler.
			response = GenericCameraModelResponseFactory.getInProgressResponse("Request sent to device.");
		}
		
		return response;
	}
	
	public ICameraModelResponse handleMoveCopyPresetRequest(PresetMoveCopyRequest request) {
		ICameraModelResponse response = null;
		this.request = request;
		sessionId = request.getSessionId();
		Integer presetId = request.getPresetId();
		Integer tgtCatId = request.getTgtBankId();
		Integer externalId = request.getTargetExternalIdFromRequest(presetManager.getDisplayOffset());
		
		boolean success = true;
		Preset srcPreset = null;
		if(presetId == null || !FurioParsingTools.isValidPresetId(presetId)) {
			presetManager.getLogger().warn("Clone Preset request rejected - invalid or missing preset Id.");
			response = GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID");
			success = false;
		}
		else {
			srcPreset = presetManager.locatePreset(presetId);
		}
		
		if(srcPreset == null) {
			presetManager.getLogger().warn("Clone Preset request rejected - unable to locate source preset " + presetId);
			response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			success = false;
		}
		else {
			// A missing or invalid target bank is not an error; the copy goes into the source
			// preset's own category.
			if(tgtCatId == null || !FurioParsingTools.isValidCatId(tgtCatId)) {
				tgtCatId = srcPreset.getCatId();
			}
			// An external id is only checked when one is given and well formed; otherwise the
			// clone goes ahead without one. validateExternalId signals acceptance with the exact
			// string "OK" and any other text becomes the fail message.
			if(externalId != null && FurioParsingTools.isValidExternalId(externalId)) {
				String respStr = presetManager.validateExternalId(externalId, tgtCatId);
				if(!respStr.equals("OK")) {
					presetManager.getLogger().warn("Clone Preset request rejected - invalid external ID "+ externalId +" - "+ respStr);
					response = GenericCameraModelResponseFactory.getFailResponse(respStr);
					success = false;
				}
			}
		}
		if(success) {
			presetManager.getLogger().user("Sending request to clone preset " + presetId + " in category " + tgtCatId);
			sendCommand(new PresetCloneCommand(presetId, tgtCatId));
			// Once this command has completed the listener will send the updated request out with the
			// final response.
			response = GenericCameraModelResponseFactory.getInProgressResponse("Request sent to device.");
		}
		
		return response;
	}
	
	/**
	 * IFurioCommandListener implementation
	 */
	@Override
	public void onCommandComplete(FurioCommand c) {
		ICameraModelResponse response = null;
		if (c instanceof PresetInfoCommand) {
			response = handlePresetInfoCommand((PresetInfoCommand) c);
		}
		else if (c instanceof PresetAddCommand) {
			response = handlePresetAddCommand((PresetAddCommand) c);
		}
		else if (c instanceof PresetCloneCommand) {
			response = handlePresetCloneCommand((PresetCloneCommand) c);
		}
		else if (c instanceof PresetSetCaptionCommand){	
			response = handlePresetSetCaptionCommand((PresetSetCaptionCommand) c);
		}
		else if (c instanceof PresetSetDurationCommand){	
			response = handlePresetSetDurationCommand((PresetSetDurationCommand) c);
		}
		else if (c instanceof PresetSetExternalIdCommand){	
			response = handlePresetSetExternalIdCommand((PresetSetExternalIdCommand) c);
		}
		else {
			// An unknown command type yields no response, so a waiting request is left unanswered.
			presetManager.getLogger().error("Add Preset Manager received unexpected response to command "+c.getCommandName());
		}
		// Send an asynchronous response if response non-null
		if(request != null && response != null) {
			request.setResponse(response);
			request.getResponseHandler().handleResponse(request);
		}		
	}
	
	/**
	 * Handler for the response to an PRESETADD command.
	 */
	private ICameraModelResponse handlePresetAddCommand(PresetAddCommand cmd) {
		ICameraModelResponse response = null;
		int presetId = cmd.getPresetId();
		// A successful ADD must still carry a usable preset id; the new preset is created under
		// the id the device assigned, not one chosen here.
		if(cmd.isSuccessful() && FurioParsingTools.isValidPresetId(presetId)) {
			newPreset = new Preset(presetManager, presetId);
			if(request != null) {
				Float duration = request.getDurationSecs();
				if(duration != null) {
					// Set duration, leave all other parameters at default for Furio.
					sendCommand(new PresetSetDurationCommand(presetId, duration));
				}
				Integer externalId = request.getExternalIdFromRequest(presetManager.getDisplayOffset());
				if(externalId != null && FurioParsingTools.isValidExternalId(externalId)) {
					sendCommand(new PresetSetExternalIdCommand(presetId, externalId));
				}
			}
			// Now fetch the INFO record for the new preset to get the axis values, etc.
			sendInfoCommand(presetId);
		}
		else if(cmd.isSuccessful()) {
			presetManager.getLogger().error("Request to ADD PRESET returned invalid preset ID " + presetId);
			response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
		}
		else {
			String errCode = cmd.getErrorCode();
			presetManager.getLogger().error("Request to ADD PRESET returned error code "+ cmd.getErrorCode());
			// Device error codes are mapped to messages for the requester; any code not listed
			// becomes a plain "FAIL".
			switch(errCode) {
				case "CATEGORYNOTFOUND":
					response = GenericCameraModelResponseFactory.getFailResponse("Bank does not exist");
					break;
				case "NOCAPTIONARG":
					response = GenericCameraModelResponseFactory.getFailResponse("Badly formed request");
					break;
				case "BADCATEGORYARG":
					response = GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID");
					break;
				case "UNEXPECTED":
					response = GenericCameraModelResponseFactory.getFailResponse("Request denied.");
					break;
				default:
					response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
			}	
		}
		return response;
	}
	
	/**
	 * Handler for the response to an PRESETCLONE command.
	 */
	private ICameraModelResponse handlePresetCloneCommand(PresetCloneCommand cmd) {
		ICameraModelResponse response = null;
		int presetId = cmd.getNewPresetId();
		if(cmd.isSuccessful() && FurioParsingTools.isValidPresetId(presetId)) {
			// The clone gets a new id from the device; caption, duration and external id come from
			// the request because the device copies them from the source otherwise.
			newPreset = new Preset(presetManager, presetId);
			if(request != null) {
				String caption = request.getShotName();
				if(caption != null) {
					sendCommand(new PresetSetCaptionCommand(presetId, caption));
				}
				Float duration = request.getDurationSecs();
				if(duration != null) {
					// Set duration, leave all other parameters at default for Furio.
					sendCommand(new PresetSetDurationCommand(presetId, duration));
				}
				// This cast holds because a clone command is only queued by
				// handleMoveCopyPresetRequest, which has just stored a PresetMoveCopyRequest in
				// request.
				Integer externalId = ((PresetMoveCopyRequest)request).getTargetExternalIdFromRequest(presetManager.getDisplayOffset());
				if(externalId != null && FurioParsingTools.isValidExternalId(externalId)) {
					sendCommand(new PresetSetExternalIdCommand(presetId, externalId));
				}
			}
			// Now fetch the INFO record for the new preset to get all the the channel values, etc.
			sendInfoCommand(presetId);
		}
		else if(cmd.isSuccessful()) {
			presetManager.getLogger().error("Request to CLONE PRESET returned invalid preset ID " + presetId);
			response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
		}
		else {
			String errCode = cmd.getErrorCode();
			presetManager.getLogger().error("Request to CLONE PRESET returned error code "+ cmd.getErrorCode());
			// Same mapping as for ADD, plus PRESETNOTFOUND for a source preset that no longer
			// exists on the device.
			switch(errCode) {
				case "CATEGORYNOTFOUND":
					response = GenericCameraModelResponseFactory.getFailResponse("Bank does not exist");
					break;
				case "NOPRESETIDARG":
					response = GenericCameraModelResponseFactory.getFailResponse("Badly formed request");
					break;
				case "BADCATEGORYARG":
					response = GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID");
					break;
				case "UNEXPECTED":
					response = GenericCameraModelResponseFactory.getFailResponse("Request denied.");
					break;
				case "PRESETNOTFOUND":
					response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
					break;	
				default:
					response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
			}	
		}
		return response;
	}
	
	/**
	 * Handler for the response to a PRESETINFO command.
	 */
	private ICameraModelResponse handlePresetInfoCommand(PresetInfoCommand cmd) {
		ICameraModelResponse response = null;
		PresetInfoData presetData = cmd.getPresetInfo();
		Map<String, PresetAxisData> axisMap = cmd.getAxisMap();
		int presetId = cmd.getPresetId();
		// A successful reply with no info record is not treated as success; it falls through to
		// the retry branch further down.
		if(cmd.isSuccessful() && presetData != null) {
			// If PRESETADD received and was expecting this the new preset details will
			// have been stored locally - update the preset.
			if(newPreset != null && presetId == newPreset.getPresetId()){
				presetManager.updatePreset(newPreset, presetData, axisMap, sessionId);
			}
			else {
				// This should never happen as the preset added command should always be
				// received before its details are added by Furio.
				if(newPreset == null) {
					presetManager.getLogger().error("Add Preset Manager received response to PRESET INFO command when no preset created.  Creating preset now.");
				}
				else {
					presetManager.getLogger().error("Add Preset Handler received response to PRESET INFO command with unexpected preset id "+presetId+"(expected " + newPreset.getPresetId()+").  Creating preset now.");
				}
				// When there is no matching pending preset, a new one is built from the INFO
				// record alone, so it is still added to the model rather than dropped.
				newPreset = new Preset(presetManager, presetData, axisMap);
			}
			// Once the INFO data received add the preset to the camera model.
			presetManager.addPreset(newPreset, sessionId);
			
			// If request non-null set the done response - request complete!
			if(warningStr.isEmpty()) {
				response = GenericCameraModelResponseFactory.getDoneResponse("OK");
			}
			else {
				response = GenericCameraModelResponseFactory.getFailResponse("PRESET ADD sent warnings: " + warningStr);
			}
		}
		else if(!cmd.isSuccessful()) {
			String errCode = cmd.getErrorCode();
			// PRESETNOTFOUND means the preset does not exist - stop and raise an error.
			if(errCode.equals("PRESETNOTFOUND")) {
				presetManager.getLogger().error("Request for PRESET INFO for preset " + presetId + " after PRESETADD event received failed with error " + cmd.getErrorCode() + " - preset not added.");
				response =  GenericCameraModelResponseFactory.getFailResponse("FAIL");
			}
			// For any other error we will retry the INFO command once.
			else if(++retryCount < MAX_RETRIES){
				presetManager.getLogger().error("Request for PRESET INFO for preset " + presetId + " after PRESETADD event received failed with error " + cmd.getErrorCode() + " - retrying");
				sendInfoCommand(presetId);
			}
			else {
				presetManager.getLogger().error("Request for PRESET INFO for preset " + presetId + " after PRESETADD event received failed with error " + cmd.getErrorCode() + " - preset not added.");
				response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
			}
		}
		else if(presetData == null) {
			if(++retryCount < MAX_RETRIES){
				presetManager.getLogger().error("Request for PRESET INFO for preset " + presetId + " after PRESETADD event received had no valid info record attached - retrying");
				sendInfoCommand(presetId);
			}
			else {
				presetManager.getLogger().error("Request for PRESET INFO for preset " + presetId + " after PRESETADD event received had no valid info record attached - preset not added.");
				response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
			}
		}
		return response;
	}
	
	/**
	 * Normally can just ignore these as status is updated automatically.  However
	 * they can fail if the parameter isn't valid somehow. So the code below
	 * just logs warnings if this ever happens.
	 */
	public ICameraModelResponse handlePresetSetDurationCommand(PresetSetDurationCommand cmd) {
		if(!cmd.isSuccessful()) {
			String errCode = cmd.getErrorCode();
			presetManager.getLogger().warn("PRESET SET DURATION command for preset " + cmd.getPresetId() + 
					" with duration " + cmd.getDuration() +" failed with error " + errCode);
			// Warnings are joined with "; ", for example "Set Duration Error X; Set Caption Error
			// Y".
			if(!warningStr.isEmpty()) {
				warningStr +="; ";
			}
			warningStr += ("Set Duration Error " + errCode);
		}
		return null;
	}
	
	/**
	 * Normally can just ignore these as status is updated automatically.  However
	 * they can fail if the parameter isn't valid somehow. So the code below
	 * just logs warnings if this ever happens.
	 */
	public ICameraModelResponse handlePresetSetCaptionCommand(PresetSetCaptionCommand cmd) {
		if(!cmd.isSuccessful()) {
			String errCode = cmd.getErrorCode();
			presetManager.getLogger().warn("PRESET SET CAPTION command for preset " + cmd.getPresetId() + 
					" with caption " + cmd.getCaption() +" failed with error " + errCode);
			if(!warningStr.isEmpty()) {
				warningStr +="; ";
			}
			warningStr += ("Set Caption Error " + errCode);
		}
		return null;
	}
	
	/**
	 * Normally can just ignore these as status is updated automatically.  However
	 * they can fail if the parameter isn't valid somehow. So the code below
	 * just logs warnings if this ever happens.
	 */
	public ICameraModelResponse handlePresetSetExternalIdCommand(PresetSetExternalIdCommand cmd) {
		if(!cmd.isSuccessful()) {
			String errCode = cmd.getErrorCode();
			presetManager.getLogger().warn("PRESET SET EXTERNAL ID command for preset " + cmd.getPresetId() +
					" with external Id = "+ cmd.getExternalId() + " failed with error " + errCode);
			if(!warningStr.isEmpty()) {
				warningStr +="; ";
			}
			warningStr += ("Set External Id Error " + errCode);
		}
		return null;
	}
	
	/**
	 * Every command is given this object as listener so its completion comes back to
	 * onCommandComplete and moves the sequence on.
	 */
	private void sendCommand(FurioCommand command) {
		command.setListener(this);
		presetManager.queueCommand(command, false, false);
	}
	
	private void sendInfoCommand(int presetId) {
		sendCommand(new PresetInfoCommand(presetId));
	}
}
