/*
 * Deletes presets on the head for client delete-preset requests, and updates the local model when
 * the head reports a preset deleted. handleDeletePresetRequest finds the preset either by its
 * internal ID or by an external ID within a bank, queues a PresetDeleteCommand with this object as
 * listener and returns an in-progress response. onCommandComplete removes the preset locally on
 * success. On failure it maps the device error code to a fail message, and for codes it does not
 * recognize it first resends the command once. The request, session ID and target preset are kept
 * in fields shared between these two calls, so a completion is answered through the request stored
 * last.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetDeleteCommand;

/**
 * <p>Class for handling delete preset requests.</p>
 */
public class DeletePresetManager implements IFurioCommandListener
{
    /**
     * retryCount is incremented before the compare, so with 2 one resend is made and the second
     * unrecognized failure becomes FAIL.
     */
    private static final int MAX_RETRIES = 2;
    
    /**
     * Request object passed in from DeletePresetRequest
     */
    private DeletePresetRequest request;
    
    /**
     * Object used for sessionId stored from FurioPresetManager
     */
    private ISessionId sessionId;
    
    /**
     * FurioPresetManager instance
     */
    private final FurioPresetManager presetManager;
    
    /**
     * Preset that needs to be deleted 
     */
    private Preset presetToDelete;  
    
    /**
     * For retrying failed commands
     */
    private int retryCount;
    
    
    /**
     * Create the DeletePresetManager for the specified preset manager.
     * @param presetManager The preset manager owning this request handler.
     */
    public DeletePresetManager(FurioPresetManager presetManager)
    {
        this.retryCount = 0;
        this.presetManager = presetManager;
    }
    
    
    /**
     * Handle a reported deletion of a preset on the head.
     * 
     * @param presetId The ID of the deleted preset.
     */
    public void handleDeletePresetEvent(int presetId)
    {
        // Deletions reported by the head use the manager's default session, which also replaces
        // any session stored by a pending request.
        this.sessionId = this.presetManager.getDefaultSessionId();
        // A null result means the preset was not known locally; this is only logged, and no client
        // response is sent for an event.
        Preset preset = this.presetManager.removePreset(presetId, this.sessionId);
        if (preset == null)
        {
            this.presetManager.getLogger().warn("Failed to locate preset " + presetId + " on PRESETDELETE event");
        }
        else
        {
            this.presetManager.getLogger().user("Detected preset " + preset.getName() + " deleted on head.");
        }
    }
    

    /**
     * Handle a delete preset request.
     * 
     * @param deletePresetRequest The DELETE PRESET request
     * 
     * @return The response after handling
     */
    public ICameraModelResponse handleDeletePresetRequest(DeletePresetRequest deletePresetRequest)
    {
        ICameraModelResponse response = null;
        // Kept in fields because the outcome arrives later in onCommandComplete, which removes the
        // preset under this session and answers through this request.
        this.sessionId = deletePresetRequest.getSessionId();
        this.request = deletePresetRequest;
        
        // A preset ID takes precedence; the external-ID lookup is used only when the request
        // carries no preset ID.
        Integer presetId = deletePresetRequest.getPresetId();
        
        // Cleared so that a failed lookup cannot reuse the preset found for an earlier request.
        this.presetToDelete = null;
        
        if(presetId == null)
        {
            // The request is given the manager's display offset to work out its external ID.
            Integer externalId = deletePresetRequest.getExternalIdFromRequest(this.presetManager.getDisplayOffset());
            Integer catId = deletePresetRequest.getBankId();
            
            // With no external ID either, presetToDelete stays null and the request is rejected
            // below.
            if(externalId != null)
            {
                if(catId == null)
                {
                    // A missing bank ID is passed to the lookup as -1.
                    catId = -1;
                }
                
                this.presetToDelete = this.presetManager.locatePresetByExternalId(externalId, catId);
            }
        }
        
        else
        {
            this.presetToDelete = this.presetManager.locatePreset(presetId);
        }
        
        // Every kind of lookup failure gets the same generic fail message.
        if(this.presetToDelete == null)
        {
            this.presetManager.getLogger().warn("Delete preset request rejected - unable to locate preset ");
            response = GenericCameraModelResponseFactory.getFailResponse("One or more of requested parameters are invalid");
        }
        else
        {
            this.presetManager.getLogger().user("Sending request to delete preset " + this.presetToDelete.getName() + 
                                                " with ID " + this.presetToDelete.getPresetId());
            // The command always carries the located preset's internal ID, even when the request
            // named it by external ID.
            FurioCommand presetDeleteCommand = new PresetDeleteCommand(this.presetToDelete.getPresetId());
            presetDeleteCommand.setListener(this);
            this.presetManager.queueCommand(presetDeleteCommand, false, false);
            // In-progress only means the command was queued; the final done or fail response comes
            // from onCommandComplete.
            response = GenericCameraModelResponseFactory.getInProgressResponse("OK");
        }
        
        return response;
    }
    
    
    /**
     * Handle notification that a {@link FurioCommand} has either executed successfully or could not be sent
     * because some state prevented a command from being sent.
     * @param c - the command sent or null if state prevents the command from being sent.
     */
    @Override
    public void onCommandComplete(FurioCommand c)
    {
        ICameraModelResponse response = null;
        
        // Completions of any other command type produce no response.
        if(c instanceof PresetDeleteCommand)
        {
            int presetId = ((PresetDeleteCommand) c).getPresetId();
            
            if(c.isSuccessful())
            {
                // Local removal waits for the head to confirm; a preset already missing locally is
                // only logged at info level and is still answered with done.
                Preset preset = this.presetManager.removePreset(presetId, this.sessionId);
                if (preset == null)
                {
                    this.presetManager.getLogger().info("Failed to locate preset " + presetId + " after PRESET DELETE command");
                }             
                response = GenericCameraModelResponseFactory.getDoneResponse("OK");
            }
            
            else
            {
                String errCode = c.getErrorCode();
                String respString = null;
                
                // Known codes map to fixed client messages; any other code leaves respString null
                // and goes on to the retry path.
                switch(errCode)
                {
                    case "PRESETNOTFOUND":
                        respString = "Preset not found.";
                        break;
                        
                    case "PRESETINUSE":
                        respString = "Preset in use.";
                        break;
                    
                    case "PRESETLOCKED":
                        respString = "Preset locked.";
                        break;
                        
                }
                
                if (respString == null)
                {
                    // The first unknown failure raises the count to 1, below 2, so a resend is
                    // queued and no response is sent yet; the next raises it to 2 and ends with
                    // FAIL.
                    if(++this.retryCount < MAX_RETRIES) // retry up to maximum number of tries
                    {
                        // The resend reuses the preset ID taken from the completed command.
                        FurioCommand presetDeleteCommand = new PresetDeleteCommand(presetId);
                        presetDeleteCommand.setListener(this);
                        this.presetManager.queueCommand(presetDeleteCommand, false, false);
                    }
                    else
                    {
                        // a "catch-all" generic error
                        respString = "FAIL";
                    }
                }
                if(respString != null)
                {
                    this.presetManager.getLogger().warn("Delete Preset Manager received error response to PRESET DELETE command with error code " + errCode + 
                                                        " - sending fail response with message " + respString);
                    response = GenericCameraModelResponseFactory.getFailResponse(respString);
                }
            }
            
            
        }
        
        // Nothing is sent while a resend is pending, or when no request has been stored.
        if(response != null && this.request != null)
        {
            // notify response handler
            this.request.setResponse(response);
            this.request.getResponseHandler().handleResponse(this.request);
        }
    }
}
