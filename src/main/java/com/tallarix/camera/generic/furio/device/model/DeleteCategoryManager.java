/*
 * Deletes categories on the head for client erase-bank requests, and updates the local model when
 * the head itself reports a category deleted. handleEraseBankRequest validates the ID, checks that
 * the category is known, queues a forced CategoryDeleteCommand with this object as listener and
 * returns an in-progress response. onCommandComplete later removes the category locally and sends
 * a done or fail response through the stored request's handler. The session ID and the request are
 * held in fields shared between these calls. Device error codes it does not recognize lead to a
 * resend until the retry count reaches MAX_RETRIES.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryDeleteCommand;

/**
 * <p>Class for handling delete CATEGORY requests received from the client.</p>
 */
public class DeleteCategoryManager implements IFurioCommandListener
{
    /**
     * Caps the number of attempts for unrecognized errors: retryCount is incremented before the
     * compare, so with 2 one resend is made and the second such failure becomes FAIL.
     */
    private static final int MAX_RETRIES = 2;
    
    /** The preset manager that owns this delete category request handler. */
    private final FurioPresetManager presetManager;
    
    /** The client session that requested the deletion. */
    private ISessionId sessionId;
    
    /**
     * Starts at 0 and is incremented in onCommandComplete for each failure with an unrecognized
     * error code.
     */
    private int retryCount;
    
    /**
     * The request whose response handler receives the final result; it stays null until the first
     * erase request, and while it is null, completions send nothing.
     */
    private EraseBankRequest request;
    
    
    /**
     * Create the DeleteCategoryManager object for the specified preset manager.
     * @param presetManager The preset manager owning this handler.
     */
    public DeleteCategoryManager(FurioPresetManager presetManager)
    {
        this.retryCount = 0;
        this.presetManager = presetManager;
    }
    
    
    /**
     * Handle a reported deletion of a category on the head.
     * 
     * @param catId the category ID of the deleted category.
     */
    public void handleDeleteCategoryEvent(int catId)
    {
        // Deletions reported by the head use the manager's default session, which also replaces
        // any session stored by a pending erase request.
        this.sessionId = this.presetManager.getDefaultSessionId();
        
        // A null result means the category was not known locally; that case is only logged, and no
        // client response is sent for an event.
        Category cat = this.presetManager.removeCategory(catId, this.sessionId);
        if (cat == null)
        {
            this.presetManager.getLogger().warn("Failed to locate category " + catId + " on CATEGORYDELETE event");
        }
        else
        {
            this.presetManager.getLogger().user("Detected category " + cat.getName() + " deleted on head.");
        }
    }
    
    
    /**
     * Handle a delete category request.
     * 
     * @param eraseBankRequest The DELETE BANK request
     * 
     * @return The response after handling
     */
    public ICameraModelResponse handleEraseBankRequest(EraseBankRequest eraseBankRequest)
    {
        ICameraModelResponse response = null;
        
        // Kept in fields because the outcome arrives later in onCommandComplete, which removes the
        // category under this session and answers through this request.
        this.sessionId = eraseBankRequest.getSessionId();
        this.request = eraseBankRequest;
        
        int catId = eraseBankRequest.getBankId();
        
        // validate input argument (category ID)
        if (!FurioParsingTools.isValidCatId(catId))
        {
            this.presetManager.getLogger().warn("Erase Category request rejected - invalid cat Id " + catId);
            response = GenericCameraModelResponseFactory.getFailResponse("Invalid bank ID");
        }
        
        else
        {
            // locate category
            Category cat = this.presetManager.locateCategory(catId);
            
            // category found
            if (cat != null)
            {  
                String catName = cat.getName();
                this.presetManager.getLogger().user("Sending request to delete category " + catName + " with ID " + cat.getId());
                // true is the force value; any resend copies it through isForceSet.
                FurioCommand catDeleteCommand = new CategoryDeleteCommand(catId, true);
                catDeleteCommand.setListener(this);
                this.presetManager.queueCommand(catDeleteCommand, false, false);
                
                // In-progress only means the command was queued; the final done or fail response
                // comes from onCommandComplete.
                response = GenericCameraModelResponseFactory.getInProgressResponse("OK");                  
            }
            // category doesn't exist
            else
            {
                this.presetManager.getLogger().warn("Request to delete category received for non-existent category " + catId);
                response = GenericCameraModelResponseFactory.getFailResponse("Bank does not exist");
            }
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
        if (c instanceof CategoryDeleteCommand)
        {
            int catId = ((CategoryDeleteCommand) c).getCatId();
            
            if (c.isSuccessful())
            {
                // The local category is removed only after the head confirms the delete, using the
                // session stored from the request.
                Category cat = this.presetManager.removeCategory(catId, this.sessionId);
                if (cat == null)
                {
                    this.presetManager.getLogger().warn("Failed to locate category " + catId + " after CATEGORY DELETE command");
                }
                // Done is sent even if the category was already gone from the local model.
                response = GenericCameraModelResponseFactory.getDoneResponse("OK");
            }
            
            else
            {
                // decode error code and create response
                String errCode = c.getErrorCode();
                String respString = null;
                // Known codes map to fixed client messages; any other code leaves respString null
                // and goes on to the retry path.
                switch (errCode)
                {
                    case "CATEGORYNOTFOUND":
                    case "BADCATEGORYIDARG":
                        respString = "Bank does not exist";
                        break;
                        
                    case "NODEFAULTCATEGORYDELETE":
                        respString = "Default bank cannot be deleted";
                        break;
                        
                    case "CATEGORYLOCKED":
                    case "PRESETLOCKED":
                        respString = "Preset locked.";
                        break;
                        
                    case "NOTEMPTY":
                        respString = "Presets stored in bank";
                        break;
                }
             
                if (respString == null)
                {
                    // The first unknown failure raises the count to 1, below 2, so the command is
                    // resent with the same ID and force flag and no response is sent yet; the next
                    // raises it to 2 and ends with FAIL.
                    if (++this.retryCount < MAX_RETRIES) // retry up to maximum number of retries
                    {
                        FurioCommand catDeleteCommand = new CategoryDeleteCommand(catId, ((CategoryDeleteCommand)c).isForceSet());
                        catDeleteCommand.setListener(this);
                        this.presetManager.queueCommand(catDeleteCommand, false, false);
                    }
                    else
                    {
                     // a "catch-all" generic error
                        respString = "FAIL";
                    }
                }
                
                if (respString != null)
                {
                    this.presetManager.getLogger().warn("Delete Category Handler received error response to CATEGORY DELETE command with error code " +
                                                        errCode + " - sending fail response with message " + respString);
                    response = GenericCameraModelResponseFactory.getFailResponse(respString);
                }
            }
        }
        // Nothing is sent while a resend is pending, or when no request has been stored.
        if (response != null && this.request != null)
        {
            this.request.setResponse(response);
            this.request.getResponseHandler().handleResponse(this.request);
        }
    }
}
