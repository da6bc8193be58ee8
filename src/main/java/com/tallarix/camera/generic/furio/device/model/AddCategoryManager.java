/*
 * Follows the creation of a new camera category, whether the camera announces it or a client asks
 * for it. On an announced add, it queues a category info query and a preset list query for the new
 * id. On a client request, it queues a category add command and returns an in-progress response at
 * once. All three commands report back to onCommandComplete, which registers the category with the
 * preset manager, moves or refreshes presets already known, and passes the final result to the
 * stored request's response handler. The pending category, request and session id are fields, so
 * each new event or request replaces the ones before it.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryAddCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetListCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;

import java.util.List;

/**
 * Helper class for PresetManager.  Manages the CategoryInfo, CategoryAdd and PresetList commands.
 *
 */
public class AddCategoryManager implements IFurioCommandListener{

  /**
   * The counter is raised before it is compared, so one failed info query is retried once: the
   * first failure gives 1 < 2 and a retry, and the second gives 2 and the manager gives up.
   */
  private static final int MAX_RETRIES = 2;
  private final FurioPresetManager presetManager;
  /**
   * Category being built, set by an add event or a successful add reply. Category info replies are
   * matched to it by id.
   */
  private Category newCategory;
  /**
   * Most recent add request, kept so its response handler can be given the final result. It stays
   * null if only camera events have been handled.
   */
  private AddBankRequest request;
  /**
   * One retry budget shared by both category info failure paths.
   */
  private int retryCount = 0;
  /**
   * Session under which categories and presets are registered or moved. It comes from the request,
   * or from the preset manager's default for camera events.
   */
  private ISessionId sessionId;

  /**
   * Construct with the preset manager
   * 
   * @param manager
   */
  public AddCategoryManager(FurioPresetManager manager){
    this.presetManager = manager;
  }

  /**
   * Handle a notification from the camera that an AddCategory event has occurred.
   * 
   * @param catId
   */
  public void handleAddCategoryEvent(int catId) {
    // A camera-announced add has no requesting client, so the manager's default session is used.
    this.sessionId = presetManager.getDefaultSessionId();

    // Only the id is known here. The rest of the category is filled in when the category info
    // reply reaches the update below.
    newCategory = new Category(presetManager, catId);
    presetManager.getLogger().user("New Category with ID "+newCategory.getId()+" detected.");

    FurioCommand catInfoCommand = new CategoryInfoCommand(catId);
    catInfoCommand.setListener(this);
    // Both commands carry this listener, and their replies are handled separately. Preset list
    // handling does not depend on the category info reply having arrived first.
    presetManager.queueCommand(catInfoCommand, false, false);

    FurioCommand presetListCommand = new PresetListCommand(catId);
    presetListCommand.setListener(this);
    presetManager.queueCommand(presetListCommand, false, false);
  }

  /**
   * Perform processing of a request to add a new category
   * 
   * @param addBankRequest
   */
  public ICameraModelResponse handleAddBankRequest(AddBankRequest addBankRequest){

    ICameraModelResponse response = null;
    this.sessionId = addBankRequest.getSessionId();
    this.request = addBankRequest;
    String captionReq = addBankRequest.getBankName();
    // A missing caption fails at once and queues nothing. Any non-null caption, even an empty one,
    // goes on to the camera.
    if (captionReq == null) {
      presetManager.getLogger().warn("ADD Category request rejected - no caption set in request.");
      response = GenericCameraModelResponseFactory.getFailResponse("Badly formed request");
    } else {
      String caption = GenericProtocolAdapter.formatCaption(captionReq, 0);
      presetManager.getLogger().user("Sending request to create new category '"+caption+"'");
      FurioCommand catAddCommand = new CategoryAddCommand(caption);
      catAddCommand.setListener(this);
      presetManager.queueCommand(catAddCommand, false, false);
      // The caller only gets an in-progress answer here. The done or fail result is delivered
      // later, through the request's response handler, when the add reply arrives.
      response = GenericCameraModelResponseFactory.getInProgressResponse("OK");
    }
    return response;
  }


  @Override
  public void onCommandComplete(FurioCommand c) {
    if (c instanceof CategoryInfoCommand){
      CategoryInfoCommand cmd = (CategoryInfoCommand) c;
      CategoryInfoData catData = cmd.getCategoryInfo();
      int catId = cmd.getCategoryId();
      if (c.isSuccessful() && catData!=null){
        // A reply for the expected id fills in the pending category. With no pending category, or
        // a different id, a new category is built from the reply data and replaces the pending
        // one, so the category is still registered below.
        if ((newCategory!=null) && (catId== newCategory.getId())){
          newCategory.update(catData);
        } else {
          if (newCategory==null){
            presetManager.getLogger().error("Add Category Handler received response to CATEGORY INFO command when no category created.  Creating category now.");
          } else {
            presetManager.getLogger().error("Add Category Handler received response to CATEGORY INFO command with unexpected category id "+catId+"(expected "+newCategory.getId()+").  Creating category now.");
          }
          newCategory = new Category(presetManager, catData);
        }
        presetManager.addCategory(newCategory, this.sessionId);
      } else if (c.isSuccessful()==false) {
        // error notification returned
        String errCode = c.getErrorCode();
        // These two errors mean the category id is not usable on the camera, so retrying cannot
        // help and the category is dropped.
        if (errCode.equals("BADCATEGORYIDARG") || errCode.equals("CATEGORYNOTFOUND")) {
            presetManager.getLogger().error("Request for CATEGORY INFO for category "+catId+" after CATEGORYADD event received failed with error "+c.getErrorCode()+" - category not added.");
        } else {
            retryCount++;
            if (retryCount < MAX_RETRIES) {
                presetManager.getLogger().error("Request for CATEGORY INFO for category "+catId+" after CATEGORYADD event received failed with error "+c.getErrorCode()+" - retrying");
                FurioCommand catInfoCommand = new CategoryInfoCommand(catId);
                catInfoCommand.setListener(this);
                presetManager.queueCommand(catInfoCommand, false, false);
            } else {
                presetManager.getLogger().error("Request for CATEGORY INFO for category "+catId+" after CATEGORYADD event received failed with error "+c.getErrorCode()+" - category not added.");                
            }
        }
      } else if (catData==null) {
        // no valid category info record returned
        retryCount++;
        // A successful reply with no info record uses the same retry budget as an error reply. For
        // example, one empty reply followed by one error reply ends the retries.
        if (retryCount < MAX_RETRIES) {
            presetManager.getLogger().error("Request for CATEGORY INFO for category "+catId+" after CATEGORYADD event received had no valid info record attached - retrying");
            FurioCommand catInfoCommand = new CategoryInfoCommand(catId);
            catInfoCommand.setListener(this);
            presetManager.queueCommand(catInfoCommand, false, false);
        } else {
            presetManager.getLogger().error("Request for CATEGORY INFO for category "+catId+" after CATEGORYADD event received had no valid info record attached - category not added.");
        }
      }
    } else if (c instanceof CategoryAddCommand){
      ICameraModelResponse response = null;
      
      CategoryAddCommand cmd = (CategoryAddCommand) c;
      int catId = cmd.getCatId();
      String caption = cmd.getCaption();
      // A reply that reports success but whose category id fails isValidCatId is treated as a
      // failure, and nothing is registered.
      if (cmd.isSuccessful() && FurioParsingTools.isValidCatId(catId)){
        newCategory = new Category(presetManager, catId, caption);
        presetManager.addCategory(newCategory, this.sessionId);
        // The done response carries the new category id so the requester learns which id the
        // camera assigned.
        response = GenericCameraModelResponseFactory.getDoneResponse("OK", Integer.valueOf(catId));
      } else if (cmd.isSuccessful()){
        presetManager.getLogger().error("Request to ADD CATEGORY returned invalid category ID "+catId);
        response = GenericCameraModelResponseFactory.getFailResponse("FAIL");
      } else {
        presetManager.getLogger().error("Request to ADD CATEGORY returned error code "+cmd.getErrorCode());
        response = GenericCameraModelResponseFactory.getFailResponse(cmd.getErrorCode());
      }
      // The last request is not cleared after use, so any later add reply is also reported to that
      // same request's handler.
      if (this.request !=null){
        this.request.setResponse(response);
        this.request.getResponseHandler().handleResponse(this.request);
      }
    } else if (c instanceof PresetListCommand){
      // When we get a preset list, we add it to any preset we already have in the bank.
      // We might be missing presets if they were recently added but not yet downloaded.
      // But it doesn't matter if we miss them, they will be added when downloaded if
      // they are now recognised as being in the new category.
      PresetListCommand cmd = (PresetListCommand) c;
      List<PresetInfoData> presetList = cmd.getPresetList();
      int catId = cmd.getCategoryId();
      
      // A null or empty list on success leaves every preset as it is.
      if (c.isSuccessful()){
        if (presetList !=null && !presetList.isEmpty()){
          for (PresetInfoData info: presetList){
            Preset preset = presetManager.locatePreset(info.getPresetId());
            if (preset ==null){
              presetManager.getLogger().info("On category "+catId+" add - preset "+info.getPresetId()+" not yet loaded - nothing to do.");
            } else if (preset.getCatId() != catId){
              // preset is supposed to be moved to new category
              presetManager.getLogger().warn("Moving preset "+preset.getPresetId()+" to category "+catId + " after category preset list updated. Previous category was "+preset.getCatId());
              // The camera now lists this preset under the new category, so it is moved there
              // under the current session.
              presetManager.movePreset(preset.getPresetId(), catId, this.sessionId);
            } else {
              // update the preset record in the new category
              presetManager.getLogger().info("Updating preset "+preset.getPresetId()+" in category "+preset.getCatId() + " after category preset list updated. ");
              // The preset already belongs to this category, and adding it again refreshes its
              // record in the preset manager.
              presetManager.addPreset(preset, this.sessionId);
            }
          }
        }
      } else {
        // error during the preset list update
        presetManager.getLogger().error("Request to get PRESET LIST for category "+catId+" returned error code "+cmd.getErrorCode());
      }
    }
  }


}
