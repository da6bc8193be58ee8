package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetAxisData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetClearExternalIdCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetAccelerationCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetCaptionCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetCategoryCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetDecelerationCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetDurationCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetExternalIdCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetPositionCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages edit preset requests to handle new edit preset request
 * and preset events that modify a preset.
 * 
 * @see IFurioCommandListener
 */
public class EditPresetManager implements IFurioCommandListener {
	
	/**
	 * The preset manager - modifies its presets data
	 */
	private final FurioPresetManager presetManager;
	
	/**
	 * The sessionID of the controller who is currently logged in.
	 * (Needed for sending events.)
	 */
	private ISessionId sessionId;;
	
	/**
	 * The current edit preset request sent by the controller application.
	 */
	private EditPresetRequest request;
	
	/**
	 * The preset being edited.
	 */
	private Preset preset;
	
	/**
	 * Parameters that changed while editing.
	 * Sent in event at end of edit.
	 */
	private HashMap<String, Object> changedArgs = new HashMap<>();
	
	/**
	 * Warnings about failed operations reported while applying the edit parameters.
	 */
	private String warnMsg = "";
	
	/**
	 * Flag indicating if edit attempt failed due to a locked preset.
	 */
	private boolean lockErr = false;
	
	/**
	 * Constructor.
	 * 
	 * @param presetManager	The preset manager used for this device session.
	 * 						Needs the presets data plus a variety of service
	 * 						tools for sending events and getting command responses.
	 */
	public EditPresetManager(final FurioPresetManager presetManager) {
		this.presetManager = presetManager;
	}
	
	/**
	 * Handles new edit preset request from the controller application.
	 * @param editPresetRequest		The edit preset request from the controller application.
	 * 
	 * @return	response to indicate if the request was accepted or not.
	 */
	public ICameraModelResponse handleEditPresetRequest(EditPresetRequest editPresetRequest) {
		sessionId = editPresetRequest.getSessionId();
		request = editPresetRequest;
		Integer presetId = request.getPresetId();
		String newCaption = request.getShotName();
		Float newDuration = request.getDurationSecs();
		// The controller works with display IDs, so the offset is passed in to turn the requested
		// value back into the head's numbering.
		Integer newExternalId = request.getExternalIdFromRequest(presetManager.getDisplayOffset());
		Integer newCatId = request.getBankId();
		Integer updatePos = request.getUpdatePos();
		String[] newAxes = request.getAxes();
		Integer[] newAccels = request.getAccels();
		Integer[] newDecels = request.getDecels();
		
		// Can't edit if we don't know what preset to edit
		if (presetId == null || !FurioParsingTools.isValidPresetId(presetId)) {
			presetManager.getLogger().error("Request to edit preset rejected - invalid presetId");
			return GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID");
		}
		
		// Can't edit a preset that doesn't exist
		preset = presetManager.locatePreset(presetId);
		if (preset == null) {
			presetManager.getLogger().error("Request to edit preset rejected - invalid preset");
			return GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
		}
		
		// Check if category is valid (if it's part of the request)
		int presetCatId = preset.getCatId();
		int tgtCatId = presetCatId;
		boolean catChanged = false;
		// Unchanged or invalid category IDs skip the lookup, so tgtCatId stays at the preset's
		// current category for the external ID check.
		if (newCatId != null && FurioParsingTools.isValidCatId(newCatId)
				&& newCatId != presetCatId) {
			if (presetManager.locateCategory(newCatId) == null) {
				// Requested an invalid category
				presetManager.getLogger().error("Request to edit preset rejected - invalid category");
				return GenericCameraModelResponseFactory.getFailResponse("Invalid category");
			}
			else {
				tgtCatId = newCatId;
				catChanged = true;
			}
		}
		
		// Check if external ID is valid (if it's part of the request)
		if (newExternalId != null && FurioParsingTools.isValidExternalId(newExternalId)
				&& (newExternalId != preset.getExternalId() || catChanged)) {
			String respStr = presetManager.validateExternalId(newExternalId, tgtCatId, presetId);
			// validateExternalId returns "OK" on success. Any other string is its reason, and that
			// reason is passed back to the controller as is.
			if (!respStr.equals("OK")) {
				presetManager.getLogger().warn("Request to edit preset rejected - invalid external ID "
						+ newExternalId + " - " + respStr);
				return GenericCameraModelResponseFactory.getFailResponse(respStr);
			}
		}
		
		// New edit preset request is valid so prepare to send commands to set new parameter values
		boolean changed = false;
		
		// Check if new caption is included
		if (newCaption != null && !preset.getName().equals(newCaption)) {
			presetManager.getLogger().user("Sending request to set caption for " + preset.getShotString() 
					+ " to " + newCaption);
			sendCommand(new PresetSetCaptionCommand(presetId, newCaption));
			changed = true;
		}
		// Check if new duration is included
		if (newDuration != null && preset.getDurationSecs() != newDuration) {
			presetManager.getLogger().user("Sending request to set duration for " + preset.getShotString() 
					+ " to " + newDuration);
			sendCommand(new PresetSetDurationCommand(presetId, newDuration));
			changed = true;
		}
		// Check if new external Id is included
		if (newExternalId != null && preset.getExternalId() != newExternalId) {
			presetManager.getLogger().user("Sending request to set external Id for " + preset.getShotString()
					+ " to " + newExternalId);
			// an invalid external ID is sent as a clear command
			if (FurioParsingTools.isValidExternalId(newExternalId)) {
				sendCommand(new PresetSetExternalIdCommand(presetId, newExternalId));
			}
			else {
				sendCommand(new PresetClearExternalIdCommand(presetId));
			}
			changed = true;
		}
		// Check if new category is included
		if (newCatId != null && preset.getCatId() != newCatId) {
			presetManager.getLogger().user("Sending request to change category for " + preset.getShotString()
					+ " to " + newCatId);
			// An invalid category ID is ignored here and does not count as a change. It was not
			// rejected during validation either.
			if (FurioParsingTools.isValidCatId(newCatId)) {
				sendCommand(new PresetSetCategoryCommand(presetId, newCatId));
				changed = true;
			}
		}
		// Check if accels and decels are included
		if (presetManager.supportsPresetAccel() && (newAxes != null && newAccels != null && newDecels != null)) {
			
			// An empty axis list, or "none" as its first entry, means the request carries no
			// accel/decel changes.
			if (newAxes.length != 0 && !newAxes[0].equals("none")) {
				
				int numVals = newAxes.length;
				if (newAccels.length < numVals) {
					// should have one accel param per axis
					presetManager.getLogger().warn(
							"Edit preset request received with " + numVals + " axes"
							+ " but only " + newAccels.length + " acceleration values.");
					// The loop runs only as far as the shortest list. For example, 3 axes, 2
					// accels and 1 decel give one iteration.
					numVals = newAccels.length;
				}
				if (newDecels.length < numVals) {
					// should have one decel param per axis
					presetManager.getLogger().warn(
							"Edit preset request received with " + newAxes.length + " axes"
							+ " but only " + newDecels.length + " deceleration values.");
					// This compares against numVals, which may already be clipped by the accel
					// check, so the smallest of the three lengths wins.
					numVals = newDecels.length;
				}
				
				for (int index = 0; index < numVals; index++) {
					String axis = newAxes[index];
					Integer accel = newAccels[index];
					Integer decel = newDecels[index];
					// "all" applies this entry's accel and decel to every axis the preset has,
					// with one command per axis and value.
					if (axis.equals("all")) {
						// special case to update all axes
						for (String presetAxis : preset.getAxes()) {
							if (preset.getAccel(presetAxis) != accel) {
								presetManager.getLogger().user("Sending request to set acceleration"
										+ " for " + presetAxis + " on " + preset.getShotString()
										+ " to " + accel);
								// one command per axis
								sendCommand(new PresetSetAccelerationCommand(presetId, presetAxis, accel));
								changed = true;
							}
							if (preset.getDecel(presetAxis) != decel) {
								presetManager.getLogger().user("Sending request to set deceleration"
										+ " for " + presetAxis + " on " + preset.getShotString()
										+ " to " + decel);
								sendCommand(new PresetSetDecelerationCommand(presetId, presetAxis, decel));
								changed = true;
							}
						}
					}
					else if (!preset.hasAxis(axis)) {
						// request axis is not valid for this preset
						presetManager.getLogger().warn("Edit preset request included request to set accel/decel" 
								+ " for invalid axis " + axis);
					}
					else {
						// only send commands for values that differ from the preset's current ones
						if (preset.getAccel(axis) != accel) {
							presetManager.getLogger().user("Sending request to set acceleration for"
									+ " " + axis + " on " + preset.getShotString() 
									+ " to " + accel);
							sendCommand(new PresetSetAccelerationCommand(presetId, axis, accel));
							changed = true;
						}
						if (preset.getDecel(axis) != decel) {
							presetManager.getLogger().user("Sending request to set deceleration for"
									+ " " + axis + " on " + preset.getShotString() 
									+ " to " + decel);
							sendCommand(new PresetSetDecelerationCommand(presetId, axis, decel));
							changed = true;
						}
					} // end axis invalid
				} // end command loop
				
			} // at least one valid accel/decel in request
		}
		// Check if "set" (new position) included
		if (updatePos != null && updatePos == 1) {
			presetManager.getLogger().user("Sending request to update position of " + preset.getShotString());
			sendCommand(new PresetSetPositionCommand(presetId));
			changed = true;
		}
		
		// if none of the instructions includes changes from preset's current state so just reply that it's done
		if (!changed) {
			presetManager.getLogger().info("Request to edit " + preset.getShotString() + " complete."
					+ "  No changes detected.");
			// Nothing was sent, so the request finishes here with a done response and no info
			// command follows.
			return GenericCameraModelResponseFactory.getDoneResponse("OK");
		}
		else {
			// The info command is sent after all the set commands. Its handler is the only one
			// that builds a done or a warning-based fail response, so its reply is what ends this
			// request.
			sendInfoCommand(presetId);
			return GenericCameraModelResponseFactory.getInProgressResponse("Request sent to device.");
		}
	}
	
	/**
	 * Handles event indicating that the user changed the preset's caption ("shot name")
	 * directly on the Furio head.
	 * 
	 * @param presetId	Id of the preset that was modified.
	 * @param newCaption	The new caption sent from the Furio head.
	 *                      
	 */
	public void handlePresetSetCaptionEvent(final int presetId, final String newCaption) {
		// Changes made on the head are not tied to a controller request, so events go out under
		// the default session.
		sessionId = presetManager.getDefaultSessionId();
		preset = presetManager.locatePreset(presetId);
		
		if (preset == null) {
			// Preset not found (doesn't exist or isn't loaded yet)
			presetManager.getLogger().info("Preset " + presetId 
					+ " not yet created or not found on PRESETSETCAPTION event");
		}
		else if (newCaption == null) {
			presetManager.getLogger().warn("Failed to locate caption on PRESETSETCAPTION event"
					+ " for  " + presetId);
		}
		else {
			// send event if object's data changed
			boolean isChanged = preset.rename(newCaption);
			if (isChanged) {
				presetManager.getLogger().user("Detected preset with ID " + presetId
						+ " caption changed to " + newCaption);
			
				// The event carries all of changedArgs, including entries gathered earlier in this
				// object's life.
				changedArgs.put("presetid", presetId);
				changedArgs.put("name", newCaption);
				presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_META_CHANGED", 
						sessionId, changedArgs));
			}
		}
		
		// Need to get info about this preset
		sendInfoCommand(presetId);
	}
	
	/**
	 * Handles event indicating that the user "set" the preset's position to the current
	 * locations of the head's axes. Doesn't check for changes - just indicates the preset
	 * should be reloaded.
	 * 
	 * @param presetId	Id of the preset that was modified.
	 */
	public void handlePresetSetPositionEvent(final int presetId) {
		sessionId = presetManager.getDefaultSessionId();
		preset = presetManager.locatePreset(presetId);
		
		if (preset == null) {
			// Preset not found (doesn't exist or isn't loaded yet)
			presetManager.getLogger().info("Preset " + presetId 
					+ " not yet created or not found on PRESETSETPOSITION event");
		}
		else {
			// notify controller that preset has been updated
			presetManager.getLogger().user("Detected " + preset.getShotString() + " position changed event.");
			// Position is not part of the cached preset data compared here, so no info command
			// follows. The controller is only told to reload.
			presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_UPDATE", 
					sessionId, presetId));
		}
		
		// no info command is sent for position changes
	}
	
	/**
	 * Handles event indicating that the user changed the preset's duration
	 * directly on the Furio head.
	 * 
	 * @param presetId	Id of the preset that was modified.
	 * @param newDuration	The new duration sent from the Furio head.
	 *                      
	 */
	public void handlePresetSetDurationEvent(final int presetId, final Float newDuration) {
		sessionId = presetManager.getDefaultSessionId();
		preset = presetManager.locatePreset(presetId);
		
		if (preset == null) {
			// Preset not found (doesn't exist or isn't loaded yet)
			presetManager.getLogger().info("Preset " + presetId 
					+ " not yet created or not found on PRESETSETDURATION event");
		}
		else if (newDuration == null) {
			presetManager.getLogger().warn("Failed to locate duration on PRESETSETDURATION event"
					+ " for  " + presetId);
		}
		else {
			// send event if object's data changed
			boolean isChanged = preset.setDurationSecs(newDuration);
			if (isChanged) {
				presetManager.getLogger().user("Detected " + preset.getShotString() 
						+ " duration changed to " + newDuration);
				
				changedArgs.put("presetid", presetId);
				changedArgs.put("duration", newDuration);
				presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_META_CHANGED", 
						sessionId, changedArgs));
			}
		}
		
		// Need to get info about this preset
		sendInfoCommand(presetId);
	}
	
	/**
	 * Handles event indicating that the user changed the preset's external Id
	 * directly on the Furio head.
	 * 
	 * @param presetId	Id of the preset that was modified.
	 * @param newExternalId The new external Id sent from the Furio head.
	 *                      
	 */
	public void handlePresetExternalIdEvent(final int presetId, final Integer newExternalId) {
		sessionId = presetManager.getDefaultSessionId();
		preset = presetManager.locatePreset(presetId);
		
		if (preset == null) {
			// Preset not found (doesn't exist or isn't loaded yet)
			presetManager.getLogger().info("Preset " + presetId 
					+ " not yet created or not found on PRESETSETEXTERNALID event");
		}
		else if (newExternalId == null) {
			presetManager.getLogger().warn("Failed to locate external Id on PRESETSETEXTERNALID event"
					+ " for  " + presetId);
		}
		else {
			// send event if object's data changed
			boolean isChanged = presetManager.presetUpdateExtId(preset, newExternalId, sessionId);
			if (isChanged) {
				presetManager.getLogger().user("Detected " + preset.getShotString() 
						+ " external ID changed to " + newExternalId);
				
				changedArgs.put("presetid", presetId);
				// An invalid external ID is reported unshifted, so a cleared value is not moved
				// into the valid range by the offset.
				int displayId = newExternalId;
				if (FurioParsingTools.isValidExternalId(newExternalId)) {
					displayId = displayId + presetManager.getDisplayOffset();
				}
				changedArgs.put("externalid", displayId);
				presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_META_CHANGED", 
						sessionId, changedArgs));
			}
		}
		
		// Need to get info about this preset
		sendInfoCommand(presetId);
	}

	/**
	 * Handles event indicating that the user changed the preset's
	 * acceleration or deceleration.
	 * 
	 * @param presetId	Id of the preset that was modified.
	 *                      
	 */
	public void handlePresetAccelDecelEvent(final int presetId) {
		// Heads without preset accel support get no info request for these events.
		if (presetManager.supportsPresetAccel()) {
			sessionId = presetManager.getDefaultSessionId();
			preset = presetManager.locatePreset(presetId);
			
			if (preset == null) {
				// Preset not found (doesn't exist or isn't loaded yet)
				presetManager.getLogger().info("Preset " + presetId 
						+ " not yet created or not found on set accel/decel event");
			}
			
			// Need to get info about this preset
			sendInfoCommand(presetId);
		}
		else {
			// head does not support accel/decel so the event is ignored
			presetManager.getLogger().info("Ignoring PRESETSETACCELERATION/DECELERATION"
					+ " event for preset " + presetId + " - head does not support preset accels/decels.");
		}
	}
	
	/**
	 * Handles event indicating that the user changed the preset's
	 * category directly on the Furio head.
	 * 
	 * @param presetId	Id of the preset that was modified.
	 * @param newCategory	ID of the preset's new category sent from the Furio head.
	 *                      
	 */
	public void handlePresetSetCategoryEvent(final int presetId, final Integer newCategory) {
		sessionId = presetManager.getDefaultSessionId();
		preset = presetManager.locatePreset(presetId);
		
		if (preset == null) {
			// Preset not found (doesn't exist or isn't loaded yet)
			presetManager.getLogger().warn("Preset " + presetId 
					+ " not yet created or not found on PRESETSETCATEGORY event");
		}
		else if (newCategory == null || !FurioParsingTools.isValidCatId(newCategory)) {
			presetManager.getLogger().info("Failed to locate new category on PRESETSETCATEGORY event"
					+ " for  " + presetId);
		}
		else {
			// send event if object's data changed
			int origCatId = preset.getCatId();
			// The event is only reported when the category really differs. movePreset must run
			// first so membership is up to date when listeners handle the move event.
			boolean isChanged = (newCategory != origCatId);
			if (isChanged) {
				presetManager.getLogger().user("Detected " + preset.getShotString() 
						+ " category changed to " + newCategory);
				
				// Update category membership before sending move event
				presetManager.movePreset(presetId, newCategory, sessionId);
				
				changedArgs.put("presetid", presetId);
				changedArgs.put("bankid", origCatId);
				changedArgs.put("tgtBankId", newCategory);
				presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_MOVE", 
						sessionId, changedArgs));
			}
		}
		
		// Need to get info about this preset
		sendInfoCommand(presetId);
	}
	
	/**
	 * Handles event indicating that the user changed the preset on the Furio head.
	 * 
	 * @param presetId	Id of the preset that was modified.
	 */
	public void handlePresetModifiedEvent(int presetId) {
		sessionId = presetManager.getDefaultSessionId();
		preset = presetManager.locatePreset(presetId);
		if (preset == null) {
			// Preset not found (maybe it isn't loaded yet)
			presetManager.getLogger().info("Preset " + presetId 
					+ " not yet created on PRESETMODIFIED event");
		}
		else {
			presetManager.getLogger().user("Detected " + preset.getShotString() + " modified");
		}
		// Resets the session after logging. The info reply's events go out under the default
		// session.
		sessionId = presetManager.getDefaultSessionId();
		
		// Need to get info about this preset
		sendInfoCommand(presetId);
	}

	/**
	 * Called when response to an edit preset command is received.
	 * Validates that the edit was successful and sends response.
	 * Called internally to update preset data when a command is sent
	 * to the Furio.
	 * 
	 * Responses to commands to change each preset parameter are
	 * handled individually. Responses to a preset info request
	 * trigger a direct response to the controller app.
	 * 
	 * @param command	A command that was sent in order to edit a preset.
	 */
	@Override
	public void onCommandComplete(final FurioCommand command) {
		ICameraModelResponse response = null;
		
		if (command instanceof PresetSetCaptionCommand) {
			response = handleSetCaptionCommand((PresetSetCaptionCommand)command);
		}
		else if (command instanceof PresetSetDurationCommand) {
			response = handleSetDurationCommand((PresetSetDurationCommand)command);
		}
		// handle both set and clear external ID commands
		else if (command instanceof PresetSetExternalIdCommand
				|| command instanceof PresetClearExternalIdCommand) {
			response = handleExternalIdCommand(command);
		}
		else if (command instanceof PresetSetCategoryCommand) {
			response = handleSetCategoryCommand((PresetSetCategoryCommand)command);
		}
		else if (command instanceof PresetSetPositionCommand) {
			response = handleSetPositionCommand((PresetSetPositionCommand)command);
		}
		else if (command instanceof PresetSetAccelerationCommand) {
			response = handleSetAccelerationCommand((PresetSetAccelerationCommand)command);
		}
		else if (command instanceof PresetSetDecelerationCommand) {
			response = handleSetDecelerationCommand((PresetSetDecelerationCommand)command);
		}
		else if (command instanceof PresetInfoCommand) {
			response = handleInfoCommand((PresetInfoCommand)command);
		}
		else {
			presetManager.getLogger().error("Edit Preset Manager received unexpected command response "
					+ command.getCommandName() + " when editing preset");
		}
		
		// Set-command handlers return null on success and build a response only when the preset
		// cannot be found. A null response leaves the request open until the info reply arrives. A
		// null request means no controller request is waiting, for example when the edit came from
		// the head.
		if (response != null && request != null) {
			// This was the final command in responding to a preset edit request
			// notify the controller app that the edit is complete:
			// - done for no errors
			// - fail for warnings, errors, or lock error
			request.setResponse(response);
			request.getResponseHandler().handleResponse(request);
		}
	}

	/**
	 * Handles response to a preset info command requested to confirm data changes.
	 * 
	 * @param command	The preset info command response received from the Furio.
	 */
	private ICameraModelResponse handleInfoCommand(PresetInfoCommand command) {
		ICameraModelResponse response = null;
		int presetId = command.getPresetId();
		PresetInfoData data = command.getPresetInfo();
		Map<String, PresetAxisData> axisMap = command.getAxisMap();
		
		if (command.isSuccessful()) {
			if (preset == null) {
				// no preset set by an edit operation - just find the preset and proceed
				presetManager.getLogger().info("No preset set when handling response"
						+ " to PRESETINFO command");
				// Head-originated events can reach here with no edit in progress, so the preset is
				// looked up by the command's ID.
				preset = presetManager.locatePreset(presetId);
			}
			// preset found
			if (preset != null && data != null) {
				// get info for the (presumably) modified preset
				int origCatId = preset.getCatId();
				// send event after data change
				Map<String, Object> changed = presetManager.updatePreset(preset, data, axisMap, sessionId);
				if (changed != null && !changed.isEmpty()) {
					if (changedArgs.isEmpty()) {
						changedArgs.put("presetid", presetId);
					}
					// updatePreset already gives the external ID as the display value, offset included
					changedArgs.putAll(changed);
					// if changed category then also send move event
					if (preset.getCatId() != origCatId) {
						Map<String, Object> movedArgs = new HashMap<>(3);
						movedArgs.put("presetid", presetId);
						movedArgs.put("bankid", origCatId);
						movedArgs.put("tgtBankId", preset.getCatId());
						presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_MOVE",
								sessionId, movedArgs));
					}
				}
				
				// A lock error takes priority over other warnings, and warnings take priority over
				// success.
				if (lockErr) {
					response = GenericCameraModelResponseFactory.getFailResponse("Preset Locked");
				}
				else if (!warnMsg.isEmpty()) {
					response = GenericCameraModelResponseFactory.getFailResponse("Edit Preset sent warnings:\n" 
							+ warnMsg);
				}
				else {
					response = GenericCameraModelResponseFactory.getDoneResponse("OK");
				}
			}
			else if (data == null) {
				// the info data from the head was missing so the changes can't be confirmed
				presetManager.getLogger().warn("Edit Preset Manager received Preset Info Command for preset " + presetId
						+ " with no data.");
				if (lockErr) {
					response = GenericCameraModelResponseFactory.getFailResponse("Preset Locked");
				}
				else if (!warnMsg.isEmpty()) {
					response = GenericCameraModelResponseFactory.getFailResponse("Edit Preset sent warnings:\n" 
							+ warnMsg);
				}
				else {
					response = GenericCameraModelResponseFactory.getFailResponse("Edit Preset unable to confirm data changes");
				}
			}
			else {
				presetManager.getLogger().warn("Edit Preset Manager found preset " + presetId + " that is not yet loaded in preset list.");
				response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			}
		}
		else {
			// if we can't confirm the new state has been set then edit request is NOT complete
			presetManager.getLogger().warn("Edit Preset Manager request for info for preset " + presetId
					+ " failed with error " + command.getErrorCode());
			if (lockErr) {
				response = GenericCameraModelResponseFactory.getFailResponse("Preset Locked");
			}
			else if (!warnMsg.isEmpty()) {
				response = GenericCameraModelResponseFactory.getFailResponse("Edit Preset sent warnings:\n" 
						+ warnMsg);
			}
			else {
				response = GenericCameraModelResponseFactory.getFailResponse("Edit Preset unable to confirm data changes");
			}
		}
		
		// Send event indicating that the preset has been modified
		// this will run even if response isn't completed
		if (!changedArgs.isEmpty()) {
			presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_META_CHANGED",
					sessionId, changedArgs));
		}
		
		return response;
	}

	/**
	 * Handles response to a preset set position command requested by an edit preset operation.
	 * 
	 * @param command	The preset set position command response received from the Furio.
	 */
	private ICameraModelResponse handleSetPositionCommand(PresetSetPositionCommand command) {
		ICameraModelResponse response = null;
		if (!command.isSuccessful()) {
			String errCode = command.getErrorCode();
			// A locked preset is flagged separately so the final response reports "Preset Locked"
			// instead of the warning list.
			if (errCode.equals("PRESETLOCKED")) {
				lockErr = true;
			}
			if (!warnMsg.isEmpty()) {
				warnMsg = warnMsg + ";\n";
			}
			// Warnings from several failed commands are joined with ";\n" into one message for the
			// final response.
			warnMsg = warnMsg + "Set position error: " + errCode;
		}
		else {
			// tell controller that preset has been updated
			int presetId = command.getPresetId();
			presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_UPDATE", 
					sessionId, presetId));
		}
		
		return response;
	}

	/**
	 * Handles response to a preset set decel command requested by an edit preset operation.
	 * Updates decel of corresponding axis in preset data (if present).
	 * 
	 * @param command	The preset set decel command response received from the Furio.
	 */
	private ICameraModelResponse handleSetDecelerationCommand(PresetSetDecelerationCommand command) {
		ICameraModelResponse response = null;
		int presetId = command.getPresetId();
		String axis = command.getAxis();
		int val = command.getValue();
		if (command.isSuccessful()) {
			if (preset == null) {
				// no preset set by an edit operation - just find the preset and proceed
				presetManager.getLogger().error("No preset set when handling response"
						+ " to PRESETSETDECELERATION command");
				preset = presetManager.locatePreset(presetId);
			}
			if (preset == null) {
				presetManager.getLogger().error("Failed to locate preset " + presetId
						+ " on PRESETSETDECELERATION command");
				response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			}
			else {
				// send event if object's data changed
				boolean isChanged = preset.setDecel(axis, val);
				if (isChanged) {
					if (changedArgs.isEmpty()) {
						changedArgs.put("presetid", presetId);
					}
					// Accel and decel changes are keyed per axis, for example "decels_" plus the
					// axis name, so several axes can be reported in one event.
					changedArgs.put("decels_" + axis, val);
				}
			}
		}
		else {
			// command failed - record the error for the final response
			String errCode = command.getErrorCode();
			if (errCode.equals("PRESETLOCKED")) {
				lockErr = true;
			}
			if (!warnMsg.isEmpty()) {
				warnMsg = warnMsg + ";\n";
			}
			warnMsg = warnMsg + "Set " + axis + " decel error: " + errCode;
		}
		return response;
	}

	/**
	 * Handles response to a preset set accel command requested by an edit preset operation.
	 * Updates accel of corresponding axis in preset data (if present).
	 * 
	 * @param command	The preset set accel command response received from the Furio.
	 */
	private ICameraModelResponse handleSetAccelerationCommand(PresetSetAccelerationCommand command) {
		ICameraModelResponse response = null;
		int presetId = command.getPresetId();
		String axis = command.getAxis();
		int val = command.getValue();
		if (command.isSuccessful()) {
			if (preset == null) {
				// no preset set by an edit operation - just find the preset and proceed
				presetManager.getLogger().error("No preset set when handling response"
						+ " to PRESETSETACCELERATION command");
				preset = presetManager.locatePreset(presetId);
			}
			if (preset == null) {
				presetManager.getLogger().error("Failed to locate preset " + presetId
						+ " on PRESETSETACCELERATION command");
				response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			}
			else {
				// send event if object's data changed
				boolean isChanged = preset.setAccel(axis, val);
				if (isChanged) {
					if (changedArgs.isEmpty()) {
						changedArgs.put("presetid", presetId);
					}
					changedArgs.put("accels_" + axis, val);
				}
			}
		}
		else {
			// command failed - record the error for the final response
			String errCode = command.getErrorCode();
			if (errCode.equals("PRESETLOCKED")) {
				lockErr = true;
			}
			if (!warnMsg.isEmpty()) {
				warnMsg = warnMsg + ";\n";
			}
			warnMsg = warnMsg + "Set " + axis + " accel error: " + errCode;
		}
		return response;
	}
	
	/**
	 * Handles response to a preset "set category" command requested by an edit preset operation.
	 * Updates the category array on the target category and sends the event indicating the category
	 * has changed.
	 * 
	 * @param command	The preset "set category" command response received from the Furio.
	 */
	private ICameraModelResponse handleSetCategoryCommand(PresetSetCategoryCommand command) {
		ICameraModelResponse response = null;
		int presetId = command.getPresetId();
		int catId = command.getCategoryId();
		if (command.isSuccessful()) {
			if (preset == null) {
				// no preset set by an edit operation - just find the preset and proceed
				presetManager.getLogger().error("No preset set when handling response"
						+ " to PRESETSETCATEGORY command");
				preset = presetManager.locatePreset(presetId);
			}
			if (preset == null) {
				presetManager.getLogger().error("Failed to locate preset " + presetId
						+ " on PRESETSETCATEGORY command");
				response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			}
			else {
				// send event if object's data changed

				int origCatId = preset.getCatId();
				boolean isChanged = (origCatId != catId);
				if (isChanged) {
					// category membership updated before sending move event
					presetManager.movePreset(presetId, catId, sessionId);
					
					Map<String, Object> movedArgs = new HashMap<>(3);
					movedArgs.put("presetid", presetId);
					movedArgs.put("bankid", origCatId);
					movedArgs.put("tgtBankId", catId);
					presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", "EVT_PRESET_MOVE",
							sessionId, movedArgs));
				}
			}
		}
		else {
			// command failed - record the error for the final response
			String errCode = command.getErrorCode();
			if (errCode.equals("PRESETLOCKED")) {
				lockErr = true;
			}
			if (!warnMsg.isEmpty()) {
				warnMsg = warnMsg + ";\n";
			}
			warnMsg = warnMsg + "Set category error: " + errCode;
		}
		return response;
	}
	
	/**
	 * Handles response to a preset clear or set external ID command requested by an edit preset operation.
	 * Updates external ID and display ID and updates the external ID array on the preset's category and
	 * sends the event indicating the external ID has changed.
	 * 
	 * @param command	The preset set or clear external ID command response received from the Furio.
	 */
	private ICameraModelResponse handleExternalIdCommand(FurioCommand command) {
		ICameraModelResponse response = null;
		int presetId;
		int externalId;
		if (command instanceof PresetSetExternalIdCommand) {
			presetId = ((PresetSetExternalIdCommand)command).getPresetId();
			externalId = ((PresetSetExternalIdCommand)command).getExternalId();
		}
		else {
			// clear external Id command
			presetId = ((PresetClearExternalIdCommand)command).getPresetId();
			// -1 marks a cleared external ID. It fails the validity check below, so no display
			// offset is added.
			externalId = -1;
		}
		if (command.isSuccessful()) {
			if (preset == null) {
				// no preset set by an edit operation - just find the preset and proceed
				presetManager.getLogger().error("No preset set when handling response"
						+ " to " + command.getCommandName() + " command");
				preset = presetManager.locatePreset(presetId);
			}
			if (preset == null) {
				presetManager.getLogger().error("Failed to locate preset " + presetId
						+ " on " + command.getCommandName() + " command");
				response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			}
			else {
				// send event if object's data changed
				boolean isChanged = presetManager.presetUpdateExtId(preset, externalId, sessionId);
				if (isChanged) {
					if (changedArgs.isEmpty()) {
						changedArgs.put("presetid", presetId);
					}
					int displayId = externalId;
					// Only valid IDs get the display offset, which matches how head-originated
					// external ID events are reported.
					if (FurioParsingTools.isValidExternalId(displayId)) {
						displayId += presetManager.getDisplayOffset();
					}
					changedArgs.put("externalid", displayId);
				}
			}
		}
		else {
			// command failed - record the error for the final response
			String errCode = command.getErrorCode();
			if (errCode.equals("PRESETLOCKED")) {
				lockErr = true;
			}
			if (!warnMsg.isEmpty()) {
				warnMsg = warnMsg + ";\n";
			}
			warnMsg = warnMsg + "Set external Id error: " + errCode;
		}
		return response;
	}

	/**
	 * Handles response to a preset set duration command requested by an edit preset operation.
	 * Updates duration in preset data.
	 * 
	 * @param command	The preset set duration command response received from the Furio.
	 */
	private ICameraModelResponse handleSetDurationCommand(PresetSetDurationCommand command) {
		ICameraModelResponse response = null;
		int presetId = command.getPresetId();
		float duration = command.getDuration();
		if (command.isSuccessful()) {
			if (preset == null) {
				// no preset set by an edit operation - just find the preset and proceed
				presetManager.getLogger().error("No preset set when handling response"
						+ " to PRESETSETDURATION command");
				preset = presetManager.locatePreset(presetId);
			}
			if (preset == null) {
				presetManager.getLogger().error("Failed to locate preset " + presetId
						+ " on PRESETSETDURATION command");
				response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			}
			else {
				// send event if object's data changed
				boolean isChanged = preset.setDurationSecs(duration);
				if (isChanged) {
					if (changedArgs.isEmpty()) {
						changedArgs.put("presetid", presetId);
					}
					changedArgs.put("duration", duration);
				}
			}
		}
		else {
			// command failed - record the error for the final response
			String errCode = command.getErrorCode();
			if (errCode.equals("PRESETLOCKED")) {
				lockErr = true;
			}
			if (!warnMsg.isEmpty()) {
				warnMsg = warnMsg + ";\n";
			}
			warnMsg = warnMsg + "Set duration error: " + errCode;
		}
		return response;
	}

	/**
	 * Handles response to a preset set caption command requested by an edit preset operation.
	 * Updates caption in preset data.
	 * 
	 * @param command	The preset set caption command response received from the Furio.
	 */
	private ICameraModelResponse handleSetCaptionCommand(PresetSetCaptionCommand command) {
		ICameraModelResponse response = null;
		int presetId = command.getPresetId();
		String caption = command.getCaption();
		if (command.isSuccessful()) {
			if (preset == null) {
				// no preset set by an edit operation - just find the preset and proceed
				presetManager.getLogger().error("No preset set when handling response"
						+ " to PRESETSETCAPTION command");
				preset = presetManager.locatePreset(presetId);
			}
			if (preset == null) {
				presetManager.getLogger().error("Failed to locate preset " + presetId
						+ " on PRESETSETCAPTION command");
				response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
			}
			else {
				// send event if object's data changed
				boolean isChanged = preset.rename(caption);
				if (isChanged) {
					if (changedArgs.isEmpty()) {
						changedArgs.put("presetid", presetId);
					}
					changedArgs.put("name", caption);
				}
			}
		}
		else {
			// command failed - record the error for the final response
			String errCode = command.getErrorCode();
			if (errCode.equals("PRESETLOCKED")) {
				lockErr = true;
			}
			if (!warnMsg.isEmpty()) {
				warnMsg = warnMsg + ";\n";
			}
			warnMsg = warnMsg + "Set caption error: " + errCode;
		}
		return response;
	}

	/**
	 * Sends a request for updated preset information from the Furio.
	 * 
	 * @param presetId	ID of the preset we need info about.
	 */
	private void sendInfoCommand(int presetId) {
		sendCommand(new PresetInfoCommand(presetId));
	}

	/**
	 * Queues a command to the Furio head with this manager as its listener.
	 * 
	 * @param cmd	The command to send.
	 */
	private void sendCommand(FurioCommand cmd) {
		// All replies come back through onCommandComplete on this manager, which routes each one
		// by command type.
		cmd.setListener(this);
		presetManager.queueCommand(cmd, false, false);
	}
}
