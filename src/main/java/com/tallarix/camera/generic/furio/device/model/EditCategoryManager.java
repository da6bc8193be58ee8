package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.EditBankRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoData;
import com.tallarix.camera.generic.furio.protocol.command.category.CategorySetCaptionCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;

import java.util.HashMap;

/**
 * Handler for modifying categories
 */
public class EditCategoryManager implements IFurioCommandListener {
	
	/**
	 * Max number of times to send the set caption command if we receive
	 * an unexpected error response.
	 */
	private static final int MAX_RETRIES = 2;
	
	// Reference to parent preset manager
	private final FurioPresetManager presetManager;
	// Track # retries here
	private int retryCount = 0;
	// Save reference to request while waiting for command to finish
	private EditBankRequest request;
	// Track category having its caption changed
	private Category category;
	/**
	 * Session of the most recent rename request or caption event; completion handlers send their
	 * bank events to this session.
	 */
	private ISessionId sessionId;
	
	/**
	 * Constructor
	 * @param presetManager the parent preset manager
	 */
	public EditCategoryManager(FurioPresetManager presetManager) {
		this.presetManager = presetManager;
	}
	
	/**
	 * Processes a Category Set Caption event
	 * @param catId the category ID that had the event
	 * @param newCaption the new caption
	 */
	public void handleCategorySetCaptionEvent(int catId, String newCaption) {
		// Caption events arrive without a request, so the resulting rename event goes to the
		// default session and this overwrites any session saved by a pending request.
		this.sessionId = presetManager.getDefaultSessionId();
		Category cat = presetManager.locateCategory(catId);
		if (cat == null) {
			
			// Missing category - send category info command.
			sendInfoCommand(catId);
			presetManager.getLogger().warn("Failed to locate category " + catId + " on CATEGORYSETCAPTION event");
			
		} else {
			
			// Change caption to match what's in the event.  If the caption didn't
			// change, this method returns false and we don't send an event.
			boolean isChanged = cat.setCaption(newCaption);
			// Only a real change is announced, so repeated events carrying the same caption
			// produce no duplicate rename events.
			if (isChanged) {
				presetManager.getLogger().user("Detected category " + catId + " caption changed to '" + newCaption + "'");
				sendBankUpdatedEvent(sessionId, catId, newCaption);
			}
		}
	}
	
	/**
	 * Sends an event to UI
	 * @param sessionId the session ID to target
	 * @param catId the bank ID to inform about
	 * @param catName the new name of the bank
	 */
	private void sendBankUpdatedEvent(ISessionId sessionId, int catId, String catName) {
		
		// The UI reads the keys "bankid" and "name"; renaming either key breaks the event
		// contract.
		HashMap<String, Object> eventArgs = new HashMap<String, Object>();
		eventArgs.put("bankid", catId);
		eventArgs.put("name", catName);
		presetManager.sendEvent(new GenericCameraModelEvent("EVT_BANK",
				"EVT_BANK_RENAMED", sessionId, eventArgs));
	}
	
	/**
	 * Processes a Category Rename request
	 * @param editBankRequest the request to rename a bank
	 * @return an immediate response: DONE, FAIL, or IN PROGRESS if the command was queued
	 */
	public ICameraModelResponse handleEditBankRequest(EditBankRequest editBankRequest) {
		
		ICameraModelResponse response = null;
		
		// Get params
		this.sessionId = editBankRequest.getSessionId();
		// Only one request is tracked; a second rename before the first completes replaces it, and
		// later completions answer the newer request.
		request = editBankRequest;
		Integer catId = request.getBankId();
		String reqCaption = request.getBankName();
		
		// Validate parameters
		category = presetManager.locateCategory(catId);
		// The category lookup runs before the null check on catId, so locateCategory must tolerate
		// a null ID.
		if (catId == null || !FurioParsingTools.isValidCatId(catId) || category == null) {
			presetManager.getLogger().error("Request to edit bank rejected - invalid bankId");
			response = GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID");
			
		} else if (reqCaption == null) {
			presetManager.getLogger().error("Request to edit bank rejected - invalid caption");
			response = GenericCameraModelResponseFactory.getFailResponse("One or more of requested parameters are invalid");
		} else {
			
			// Request is good...  Make sure name is properly formatted
			String fmtCaption = GenericProtocolAdapter.formatCaption(reqCaption, 0);
			
			// If name hasn't changed, don't do anything
			if (fmtCaption.equals(category.getName())) {
				// An unchanged name is answered DONE at once and nothing is queued, so no
				// completion callback will follow.
				response = GenericCameraModelResponseFactory.getDoneResponse("OK");
			} else {
				
				// Queue command to CNS
				presetManager.getLogger().user("Sending request to rename category " + catId + " to '" + fmtCaption + "'");
				FurioCommand catCommand = new CategorySetCaptionCommand(catId, fmtCaption);
				catCommand.setListener(this);
				// The final response reaches the request later through onCommandComplete; IN
				// PROGRESS only tells the UI to wait.
				presetManager.queueCommand(catCommand, false, false);
				response = GenericCameraModelResponseFactory.getInProgressResponse("OK");
			}
		} 
		return response;
	}
	
	/**
	 * Returns results of a command sent to CNS
	 * @param c the finished command
	 */
	@Override
	public void onCommandComplete(FurioCommand c) {
		
		// Handle as appropriate for the type of command
		ICameraModelResponse response = null;
		// Info commands and caption commands both report here because this manager is the listener
		// for both.
		if (c instanceof CategorySetCaptionCommand) {
			
			// Set caption command
			response = handleSetCaptionCommand((CategorySetCaptionCommand) c);
			
		} else if (c instanceof CategoryInfoCommand) {
			
			response = handleInfoCommand((CategoryInfoCommand) c);
			
		} else {
			
			// This shouldn't be possible
			presetManager.getLogger().error("Edit Category Manager received unexpected command response "
					+ c.getCommandName() + " when editing category");
		}
		
		// Send response back to UI
		if (response != null && request != null) {
			// A null response means a retry is queued or an info refresh finished, so the UI hears
			// nothing yet.
			request.setResponse(response);
			request.getResponseHandler().handleResponse(request);
		}
	}
	
	/**
	 * Processes the results of a Category Set Caption command
	 * @param c the finished command
	 * @return an immediate response to the UI, or null if the command was resent
	 */
	private ICameraModelResponse handleSetCaptionCommand(CategorySetCaptionCommand c) {
		
		// Get results
		ICameraModelResponse response = null;
		int catId = c.getCatId();
		String caption = c.getCaption();
		if (c.isSuccessful()) {
			
			// The category is normally cached by handleEditBankRequest; a fresh lookup covers the
			// case where it was never set.
			if (category == null) {
				category = presetManager.locateCategory(catId);
			}
			if (category == null) {
				
				// Category was not found.  Log message and notify
				// UI of failure.
				presetManager.getLogger().warn("Failed to locate category " + catId + " on CATEGORYSETCAPTION command");
				response = GenericCameraModelResponseFactory.getFailResponse("Bank does not exist");	
				
			} else {
				
				// Caption was changed.  Update model with the caption returned by the command.
				boolean isChanged = category.setCaption(caption);
				
				// Send UI event to inform of the change
				if (isChanged) {
					// The model takes the caption the device echoed back, which can differ from
					// the requested text.
					sendBankUpdatedEvent(sessionId, catId, caption);
				}
				
				// Done!
				response = GenericCameraModelResponseFactory.getDoneResponse("OK");
			}
			
		} else {
			
			// Get information about the failed command
			String errCode = c.getErrorCode();
			// Read the error code to determine what happened
			String errorMsg = null;
			// A null error code would throw NullPointerException here, because switch on a String
			// dereferences it.
			switch (errCode) {
			case "NODEFAULTCATEGORYSETCAPTION" :
				errorMsg = "Default bank cannot be renamed";
				break;
			case "CATEGORYNOTFOUND" :
			case "BADCATEGORYIDARG" :
				errorMsg = "Bank does not exist";
				break;
			default :
				// Unexpected error code.  Recover by resending the set caption
				// command and if that still doesn't fly, update category info
				// for that category ID.
				retryCount++;
				if (retryCount < MAX_RETRIES) {
					// Each resend gets a new command with the same ID and caption; its completion
					// comes back through this method.
					CategorySetCaptionCommand command = new CategorySetCaptionCommand(catId, c.getCaption());
					command.setListener(this);
					presetManager.queueCommand(command, false, false);
				} else {
					// Retries are used up, so the category is re-read from the device to resync
					// the model, and the UI gets FAIL.
					sendInfoCommand(catId);
					errorMsg = "FAIL";
				}
				break;
			}
			
			// If an error message was set, log it and fail with that message
			if (errorMsg != null) {
				String logMsg = "Edit Category Handler received error response to CATEGORY SET CAPTION command with error code " + errCode
						+ " - sending fail response with message " + errorMsg;
				presetManager.getLogger().warn(logMsg);
				response = GenericCameraModelResponseFactory.getFailResponse(errorMsg);
			}
		}
		return response;
	}
	
	/**
	 * Processes the results of a Category Info command
	 * @param c the finished command
	 * @return null, because there's no immediate response to the UI
	 */
	private ICameraModelResponse handleInfoCommand(CategoryInfoCommand c) {

		int catId = c.getCategoryId();
		CategoryInfoData data = c.getCategoryInfo();
		if (c.isSuccessful()) {
			
			// Try to find category.  If it's not found, add a new one.
			Category cat = presetManager.locateCategory(catId);
			// With valid data, an existing category is updated in place; a missing category with
			// valid data is created below.
			if (cat != null && data != null) {
				cat.update(data);
			} else if (data == null) {
				presetManager.getLogger().warn("Edit Category Manager received Category Info Command for cat " + catId + " with no data.");
			} else {
				
				// Create new category and add to category list
				presetManager.getLogger().warn("Edit Category Manager found category that is not in category list.  Adding new category " + catId);
				cat = new Category(presetManager, data);
				// The new category is announced under the last saved session, which may belong to
				// a caption event rather than a request.
				presetManager.addCategory(cat, sessionId);
			}
		} else {
			
			// Command failed
			presetManager.getLogger().warn("Edit Category Manager request for info for category " + catId + " failed with error " + c.getErrorCode());
		}		
		
		// This procedure was either queued from event processing, or as a
		// result of category set caption fail.  Either way, there's no
		// immediate response.
		return null;
	}
	
	/**
	 * Sends a Category Info command to CNS for the specified category ID
	 * @param catId the category ID to request info for
	 */
	private void sendInfoCommand(int catId) {
		
		// Create new command
		FurioCommand cmd = new CategoryInfoCommand(catId);
		cmd.setListener(this);
		
		// Queue category info command
		presetManager.queueCommand(cmd, false, false);
	}
}
