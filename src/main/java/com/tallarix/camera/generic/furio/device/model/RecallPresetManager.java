package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEventTypes;
import com.tallarix.camera.generic.device.model.requests.CuePresetRequest;
import com.tallarix.camera.generic.device.model.requests.CutPresetRequest;
import com.tallarix.camera.generic.device.model.requests.HaltPresetRequest;
import com.tallarix.camera.generic.device.model.requests.RecallPresetRequest;
import com.tallarix.camera.generic.device.model.requests.RunPresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCueCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCutCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetGotoCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetRecallCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.HaltCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.LastRecalledStatusCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.List;
import java.util.Map;

/** Manages presets recall exchanges during normal operation of the device. */
public class RecallPresetManager implements IFurioCommandListener {

	/** Reference to the Preset Manager used to store preset data. */
	private final FurioPresetManager presetManager;
	/** Reference to the shot progress manager. */
	private final ShotProgressManager progressManager;
	/** Local object for synchronizing access to the recall preset request in
	 * progress. */ 
	private Object lock = new Object();
	
	/** The session ID of the device that has commanded the current recall
	 * request in progress.*/
	private ISessionId sessionInProgress;
	/** The request that commanded the current preset recall exchange on the
	 * device. */
	private RecallPresetRequest lastRecallRequest;
	/** The command sent to the device for the current recall request in
	 * progress. */
	private FurioCommand lastRecallCommand;
	
	/** Constructor for the recall preset manager.
	 * 
	 * @param presetManager A reference to the preset manager that owns the model
	 * data.
	 * @param shotProgressManager A reference to the shot progress manager.
	 */
	public RecallPresetManager(FurioPresetManager presetManager, ShotProgressManager shotProgressManager) {
		this.presetManager = presetManager;
		this.progressManager = shotProgressManager;
	}
	
	
	/** Handles a Recall shot request sent from a Camera Model Client. Types of
	 *  recalls that will be handled are RUN, CUT, and CUE.
	 * 
	 * @param request A preset recall request sent by a client to control the 
	 * recall of a preset on the device.
	 * @return A Response indicating if device control was successful. The user
	 * should wait for the handleResponse() method of the specified response 
	 * handler for request progress. If this value returned is completed 
	 * (success or failure) request will not set off any handleResponse() 
	 * calls to the specified IGenericResponseHandler.
	 */
	public ICameraModelResponse handleRecallRequest(RecallPresetRequest request) {
		//Locate preset using location information in request.
		Integer presetId = request.getPresetId();
		Preset preset = null; 
		// Internal preset IDs take priority; the external ID is only consulted when the request
		// carries no valid internal ID, and it is read relative to the preset manager's display
		// offset.
		if (!FurioParsingTools.isValidPresetId(presetId)) {
			Integer externalId = request.getExternalIdFromRequest(presetManager.getDisplayOffset());
			if (!FurioParsingTools.isValidExternalId(externalId)) {
				presetManager.getLogger().warn("Request to recall preset rejected - no valid preset ID or external ID provided.");
				return GenericCameraModelResponseFactory.getFailResponse("Invalid preset ID");
			}
			Integer catId = request.getBankId();
			// An explicit bank ID in the request always wins. Otherwise the active category is
			// used only when external IDs are unique per category, and -1 (search all categories)
			// is the final fallback.
			if (catId == null) {
				//Attempt to get catID from active bank, or -1 (all)
				if (presetManager.getExtIdUniqueByCategory()) {
					catId = request.getActiveCatId();
				}
				if (catId == null) {
					catId = -1;
				}
			}
			preset = presetManager.locatePresetByExternalId(externalId, catId);
			// The resolved internal ID replaces the request's ID so the command and the log below
			// refer to the device's own numbering.
			if (preset != null) { presetId = preset.getPresetId(); }
		} else {
			preset = presetManager.locatePreset(presetId);
		}
		if (preset == null) {
			presetManager.getLogger().warn("Request to recall preset rejected - unable to locate preset " + presetId);
			return GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
		}
		
		
		//Build command based on request type.
		FurioCommand cmd = null;
		if (request instanceof RunPresetRequest) {
			Float duration = request.getDurationSecs();
			// A missing, zero or negative requested duration falls back to the preset's stored
			// duration, so a RUN always carries the preset's timing unless the client gives a
			// positive value.
			if ((duration == null) || (duration <= 0)) {
				//Get from preset model object
				duration = preset.getDurationSecs();
			}
			presetManager.getLogger().user("Sending request to RUN to preset " + preset.getName() + " in " + duration + " seconds.");
			cmd = new PresetGotoCommand(presetId, duration);
		} else if (request instanceof CutPresetRequest) {
			presetManager.getLogger().user("Sending request to CUT to preset " + preset.getName());
			cmd = new PresetCutCommand(presetId);
		} else if (request instanceof CuePresetRequest) {
			presetManager.getLogger().user("Sending request to CUE to preset " + preset.getName());
			cmd = new PresetCueCommand(presetId);
		}
		
		// A request type other than RUN, CUT or CUE leaves cmd null and returns "Not supported"
		// without touching the request in progress.
		if (cmd != null) {
			sessionInProgress = request.getSessionId();
			RecallPresetRequest oldRequest;
			// The swap is done under the lock because onCommandComplete reads and clears
			// lastRecallRequest from the command callback; only one request can own the pending
			// response at a time.
			synchronized(lock) {
				oldRequest = lastRecallRequest;
				lastRecallRequest = request;
				lastRecallCommand = cmd;
			}
			// The new command is queued before the superseded request is failed, so the old client
			// is told "halted" only once the replacement is on its way. The old handler is called
			// outside the lock to avoid holding it during client code.
			sendCommand(cmd);
			if (oldRequest != null) {
				presetManager.getLogger().user("Aborting previous preset recall request");
				oldRequest.setResponse(GenericCameraModelResponseFactory.getFailResponse("Preset recall halted."));
				oldRequest.getResponseHandler().handleResponse(oldRequest);
			}
			return GenericCameraModelResponseFactory.getInProgressResponse("Request sent to device." );
		} 
		return GenericCameraModelResponseFactory.getFailResponse("Not supported");
	}
	
	/** Handles a request to halt a recall progress sent from a client.
	 * 
	 * @param request The request to halt progress on the device. Used to get
	 * session ID details.
	 * @return A 'DONE' response once the halt command has been queued.
	 */
	public ICameraModelResponse handleHaltRequest(HaltPresetRequest request) {
		// A halt only records the session and queues the command; it does not clear
		// lastRecallRequest, which is finished by the next recall completion or by a later recall
		// replacing it.
		sessionInProgress = request.getSessionId();
		presetManager.getLogger().user("Sending request to HALT preset recall.");
		sendCommand(new HaltCommand());
		return GenericCameraModelResponseFactory.getDoneResponse("OK");
	}
	
	@Override
	public void onCommandComplete(FurioCommand c) {
		
		ICameraModelResponse response = null;
		if (c instanceof PresetRecallCommand) {
			response = handlePresetRecallCommandResponse((PresetRecallCommand)c);
		} else if (c instanceof HaltCommand) {
			response = handleHaltCommandResponse((HaltCommand)c);
		} else {
			presetManager.getLogger().error("Recall Preset Manager received unexpected response to command " + c.getCommandName());
		}
		
		// A null response (HALT replies and unexpected commands) never completes or clears the
		// request in progress.
		if (response != null) {
			boolean done = response.isComplete();
			RecallPresetRequest reqInProgress; 
			// Only a complete response clears the request and resets the session to the default.
			// An in-progress response is still forwarded to the same request below.
			synchronized(lock) {
				reqInProgress = (c == lastRecallCommand) ? lastRecallRequest : null;
				if (done && (reqInProgress != null)) {
					lastRecallRequest = null;
					lastRecallCommand = null;
					sessionInProgress = presetManager.getDefaultSessionId();
				}
			}
		
			// The handler is notified outside the lock, using the snapshot taken inside it, so a
			// concurrent new recall cannot receive this response.
			if (reqInProgress != null) {
				reqInProgress.setResponse(response);
				reqInProgress.getResponseHandler().handleResponse(reqInProgress);
			}
		}
		
	}

	
	
	/** [Internal Method] Parses a PRESETRECALL command response. 
	 * 
	 * @param c The completed command returned by the controller.
	 * @return A 'DONE' response if the command was successful, otherwise a
	 * failure response describing the error.
	 */
	private ICameraModelResponse handlePresetRecallCommandResponse(PresetRecallCommand c) {
		ICameraModelResponse response = null;
		if (c.isSuccessful()) {
			//Generate 'in progress' event
			int presetId = c.getPresetId();
			
			// A missing preset is only logged; success is still reported because the device has
			// accepted the recall.
			Preset preset = presetManager.locatePreset(presetId);
			if (preset == null) {
				presetManager.getLogger().warn("Unable to locate preset " + presetId + " on receiving successful Preset Recall Command Response");
			}
			
			// A duration reported by the device takes precedence; the duration sent with a RUN is
			// used only when the reply has none.
			Float duration = c.getFloatFromInfoRecords("DURATION");
			if ((duration == null) && (c instanceof PresetGotoCommand)) {
				//This must have RUN - try to get duration from original command.
				duration = ((PresetGotoCommand)c).getDuration();
			}
			if (duration != null) {
				presetManager.getLogger().info(c.getCommandName() + " to " + c.getPresetId() + " in progress. Duration is " + duration + "s.");
			} else {
				presetManager.getLogger().info(c.getCommandName() + " to " + c.getPresetId() + " in progress. No duration provided.");
			}
			
			// DONE means the device accepted the command, not that motion has finished; progress
			// is reported separately through the recall events below.
			response = GenericCameraModelResponseFactory.getDoneResponse("OK");
			
			//Generate model event.
			String camEvent = null;
			if (c instanceof PresetCueCommand) {
				camEvent = "EVT_PRESET_CUE_REQUEST";
			} else if (c instanceof PresetCutCommand) {
				camEvent = "EVT_PRESET_CUT_REQUEST";
			} else if (c instanceof PresetGotoCommand) {
				camEvent = "EVT_PRESET_RUN_REQUEST";
			}
			if (camEvent != null) {
				// The event is tagged with the session that issued the recall, which is still set
				// at this point because onCommandComplete only resets it after this method
				// returns.
				presetManager.sendEvent(new GenericCameraModelEvent("EVT_PRESET", camEvent, sessionInProgress, presetId));
			}
			
		} else {
			//Unable to fulfill request
			String errCode = c.getErrorCode();
			presetManager.getLogger().error("Request to " + c.getCommandName() + " returned error code " + errCode);
			// The error code is used directly as the switch key, so it must be non-null here.
			switch(errCode) {
				case "PRESETNOTFOUND":
					response = GenericCameraModelResponseFactory.getFailResponse("Preset not found.");
					break;
				case "BADDURATIONARG":
					Float minDuration = c.getFloatFromInfoRecords("MINIMUMDURATION");
					if (minDuration != null) {
						response = GenericCameraModelResponseFactory.getFailResponse("Invalid duration - minimum duration is " + minDuration + "s.");
					} else {
						response = GenericCameraModelResponseFactory.getFailResponse("Invalid duration");
					}
					break;
				// Unrecognized codes are passed to the client verbatim as the failure message.
				default: 
					//Provide basic error message.
					response = GenericCameraModelResponseFactory.getFailResponse(errCode);
					break;
			}
		}
		
		return response;
	}

	/** [Internal Method] Parses a HALT command response, logging any error
	 * returned by the device.
	 * 
	 * @param cmd the completed command returned by the controller.
	 * @return Always null, the halt does not complete the recall request in
	 * progress.
	 */
	private ICameraModelResponse handleHaltCommandResponse(HaltCommand cmd) {
		if (!cmd.isSuccessful()) {
			presetManager.getLogger().warn("HALT command response returned error with message " + cmd.getErrorCode());
		}
		// A HALT reply never yields a response, so the pending recall request stays open until the
		// device reports the recall's outcome.
		return null;
	}
	
	
	
	/** [Internal Method] Sends the provided preset recall command to the
	 * device through the device connection.
	 * 
	 * @param command The command to be sent to the device.
	 */
	private void sendCommand(FurioCommand command) {
		// The listener is set on every command so onCommandComplete receives both recall and HALT
		// replies.
		command.setListener(this);
		presetManager.queueCommand(command, false, false);
	}
	
	
	/*===========================================================================
	 * Handling of device commands from other managers (e.g. Status provided by 
	 * the ShotProgressManager). 
	 *==========================================================================*/
	
	
	/** Handles a request for a recall actions sent by the device to recall a 
	 * preset on the host system (RUN, CUE etc. command received). This is used
	 * to notify there are pending recalls on the host system.
	 * @param shot The requested Shot to be recalled.
	 * @param recallType The requested type of recall to perform.
	 */
	public void handleRecallRequestedEvent(IShot shot, RecallType recallType) {
		if (IShot.isValid(shot)) {
			//Notify progress manager
			//Send an event to client device.
			GenericCameraModelEvent camEvent = GenericCameraModelEventTypes.getRecallRequestedEvent(shot.getShotType(), recallType, presetManager.getDefaultSessionId(), shot.getShotId());
			
			presetManager.getLogger().user(recallType.name() + " requested for " + shot.getShotString());

			// The progress manager is updated before the event is sent, so clients reacting to the
			// event see the pending recall already recorded.
			progressManager.onRecallRequested(shot, recallType);
			if (camEvent != null) {
				presetManager.sendEvent(camEvent);
			}
		}
	}
	
	/** Handles a notification received from the model that a preset action has 
	 * immediately started.
	 * 
	 * @param shot The shot that has started movement, must be valid.
	 * @param recallType The current recall type in progress.
	 * @param duration The duration specified in the event or <0 to take from
	 * shot.
	 */
	public void handleRecallStartEvent(IShot shot, RecallType recallType, float duration){
		if (IShot.isValid(shot)) {
			//Generate event from this shot/recall type, notify of progress.
			GenericCameraModelEvent camEvent = GenericCameraModelEventTypes.getRecallStartedEvent(shot.getShotType(), recallType, presetManager.getDefaultSessionId(), shot.getShotId());
			
			//Check if duration parameter needs to be taken from shot
			if(duration < 0) {
				duration =  shot.getDurationSecs();
				presetManager.getLogger().user(recallType.name() + " for " + shot.getShotString() + " in progress. Duration is " + duration+"s from shot - no duration provided with event.");
			} else {
				presetManager.getLogger().user(recallType.name() + " for " + shot.getShotString() + " in progress. Duration is " + duration+"s from event.");
			}
			
			// The same value is passed as both total and remaining duration because the recall has
			// just started.
			progressManager.onRecallStart(shot, recallType, duration, duration);
			
			if (camEvent != null) {
				presetManager.sendEvent(camEvent);
			}
			
		} 	
	}
	
	
	/** Handles a progress event received from the device. This will update 
	 * the duration and remaining duration of the shot in progress and send
	 * a progress event.
	 * 
	 * @param shot A reference to the shot in progress.
	 * @param totalDurationSecs Total time the recall should take (in seconds).
	 * @param remainDurationSecs Time remaining for the recall to be completed
	 * (in seconds).
	 */
	public void handleRecallProgressEvent(IShot shot, float totalDurationSecs, float remainDurationSecs) {
		if (IShot.isValid(shot)) {
			presetManager.getLogger().info("Updating progress for " + shot.getShotString()
					+ " New Duration is " + totalDurationSecs + "s"
					+ " with " + remainDurationSecs + " remaining.");
			//Update progress, send in event
			if (progressManager.onRecallProgressUpdated(shot, totalDurationSecs, remainDurationSecs)) {
				//Update successful (shot in progress)
				GenericCameraModelEvent camEvent= GenericCameraModelEventTypes.getRecallProgressEvent(shot.getShotType(), presetManager.getDefaultSessionId(), 
						shot.getShotId(), totalDurationSecs, remainDurationSecs);
				if (camEvent != null) {
					presetManager.sendEvent(camEvent);
				}
			} else {
				//Shot not in progress - drop this event
				presetManager.getLogger().info("Ignoring request to update shot progress for " + shot.getShotString() + "as it is not in progress.");
			}
		}
	}
	
	
	
	/** Handles a notification received from the model that a recall action has 
	 * immediately finished. Event is not sent if this was not previously a 
	 * shot in progress.
	 * 
	 * @param shot The shot that has finished, must be valid.
	 * @param recallType The current recall type in progress.
	 */
	public void handleRecallStopEvent(IShot shot, RecallType recallType) {
		if (IShot.isValid(shot)) {
			//Check if there has been a halt detected 
			boolean isAborted = progressManager.isMotionAborted();
			if (isAborted) {
				if (progressManager.onRecallAborted(shot)) {
					presetManager.getLogger().user(recallType.name() + " for " + shot.getShotString() + " aborted. Halting progress.");
					
					//Send event
					GenericCameraModelEvent camEvent = GenericCameraModelEventTypes.getRecallCancelledEvent(shot.getShotType(), recallType, 
							presetManager.getDefaultSessionId(), shot.getShotId());
					if (camEvent != null) {
						presetManager.sendEvent(camEvent);
					}
					
				} else {
					//Shot not in progress - drop this event
					presetManager.getLogger().info("Rejecting request to stop shot progress for " + shot.getShotString() + "as it is not in progress.");
				}
			} else {
				if (progressManager.onRecallComplete(shot)) {
					presetManager.getLogger().user(recallType.name() + " for " + shot.getShotString() + " complete. Stopping progress.");
					//Send event
					GenericCameraModelEvent camEvent = GenericCameraModelEventTypes.getRecallCompletedEvent(shot.getShotType(), recallType, 
							presetManager.getDefaultSessionId(), shot.getShotId());
					if (camEvent != null) {
						presetManager.sendEvent(camEvent);
					}
				} else {
					//Shot not in progress - drop this event
					presetManager.getLogger().info("Rejecting request to stop shot progress for " + shot.getShotString() + "as it is not in progress.");
				}
			}
		}
	}
	
	/** Handles a notification received from the model that a preset action has 
	 * immediately stopped. Event is not sent if this was not previously a 
	 * shot in progress (shot may have already been halted)
	 * 
	 * @param shot The shot to abort, must be valid.
	 * @param recallType The recall type in progress.
	 */
	public void handleRecallAbortEvent(IShot shot, RecallType recallType) {
		if (IShot.isValid(shot)) {
			//Update status model.
			if (onShotAborted(shot, recallType, presetManager.getDefaultSessionId())) {
				presetManager.getLogger().user(recallType.name() + " for " + shot.getShotString() + " cancelled. Aborting progress.");
			} else {
				//Shot not in progress - drop this event
				presetManager.getLogger().info("Ignoring request to abort shot progress for " + shot.getShotString() + "as it is not in progress.");
			}
		}
	}
	
	/** Handles notification from the device that the shot has moved away from
	 * the current position and is no longer at the shot it was recalling to.
	 * @param shot The shot the device has moved away from.
	 */
	public void handleRecallMovedAwayEvent(IShot shot) {
		if (IShot.isValid(shot)) {
			if (progressManager.onRecallMovedAway(shot)) {
				//Progress manager reports this was an active move - send event.
				presetManager.getLogger().info("Moved away event for " + shot.getShotString() + ".");

				GenericCameraModelEvent camEvent= GenericCameraModelEventTypes.getRecallMovedAwayEvent(shot.getShotType(), 
						presetManager.getDefaultSessionId(), shot.getShotId());
				if (camEvent != null) {
					presetManager.sendEvent(camEvent);
				}
			} else {
				presetManager.getLogger().info("Ignoring moved away event for " + shot.getShotString() + "as it is not in progress.");
			}
		}
	}
	
	/** Handles a shot aborted warning received from the device, marking the
	 * shot in progress as aborted.
	 * @param shotAbortWarning The abort warning message from the device.
	 */
	public void handleShotAbortWarning(String shotAbortWarning) {
		// This only marks the motion as aborted; the cancellation event is sent later when the
		// stop event arrives.
		if (progressManager.onRecallMotionAborted()) {
			presetManager.getLogger().user(shotAbortWarning + ". Marked shot in progress as aborted.");
		} else {
			presetManager.getLogger().info(shotAbortWarning + " received when no shot in progress.");
		}
	}
	
	
	/** [Internal Method] Method for handling abort shot progress tasks.
	 * This will notify the progress manager of the abort, stopping the
	 * shot in progress, and sending shot abort event.
	 * 
	 * @param shot The shot that has been aborted.
	 * @param recallType The recall type in progress.
	 * @param session The session ID used for the abort event.
	 * @return True if the shot had progress which was aborted, false otherwise.
	 */
	private boolean onShotAborted(IShot shot, RecallType recallType, ISessionId session) {
		boolean wasAborted = progressManager.onRecallAborted(shot);

		if (wasAborted) {
			//Send event
			GenericCameraModelEvent camEvent= GenericCameraModelEventTypes.getRecallCancelledEvent(shot.getShotType(), recallType, session, shot.getShotId());
			if (camEvent != null) {
				presetManager.sendEvent(camEvent);
			}
		}
		return wasAborted;
	}
	
	
	/** Handles a response from the device in response to a Last Recalled Status
	 * command. This will set the last recalled status.
	 * @param command The response to the LastRecalledStatus command that was 
	 * sent to the device.
	 */
	public void handleLastRecalledCommand(LastRecalledStatusCommand command) {
		List<InfoRecord> infoRecords = command.getInfoRecords();
		// An empty record list leaves the last recalled status unchanged.
		if (!infoRecords.isEmpty()) {
			if (infoRecords.size() > 1) {
				presetManager.getLogger().warn("LASTRECALLEDSTATUS response unexpectedly contains " + infoRecords.size() + " info records."
						+ " Only first record will be parsed.");
			}
			InfoRecord infoRecord = infoRecords.get(0);
			Map<String, String>args = infoRecord.getArguments();
			int shotId = -1;
			boolean hasMoved = false;
			IShot shot = NullShot.getNullShot();
			// A preset entry takes precedence over a move entry if the device reports both.
			if (args.containsKey("LASTPRESETRECALLED")) {
				shotId = infoRecord.getIntValue("LASTPRESETRECALLED");
				shot = presetManager.locatePreset(shotId);
			} else if (args.containsKey("LASTMOVERECALLED")) {
				shotId = infoRecord.getIntValue("LASTMOVERECALLED");
				// Moves are not looked up in the preset manager, so a new Move is built from the
				// ID alone.
				shot = new Move(shotId); //new move object required
			}
			
			// If no recognized key is present or the preset is unknown, the shot stays the null
			// shot and the status is not updated.
			if (IShot.isValid(shot)) {
				//Set last recalled using shot from device.
				hasMoved = infoRecord.getBooleanValue("MOVEDSINCERECALL");
				progressManager.setLastRecalledStatus(shot, hasMoved);
			}
		} else {
			presetManager.getLogger().warn("Finished parsing " + command.getCommandName() + ". Unable to locate Info Record with last recalled status information.");
		}
	}
}
