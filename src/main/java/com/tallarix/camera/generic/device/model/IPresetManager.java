package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.requests.EraseShotsRequest;
import com.tallarix.camera.generic.device.model.requests.HaltPresetRequest;
import com.tallarix.camera.generic.device.model.requests.PresetInfoRequest;
import com.tallarix.camera.generic.device.model.requests.PresetListRequest;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.device.model.requests.RecallPresetRequest;
import com.tallarix.camera.generic.device.model.requests.RestoreShotsRequest;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;

/**
 * Interface for preset management for remote cameras.  Classes implementing this interface
 * can interact with camera presets, either recalling, storing, moving, deleting or editing
 * the presets.
 * 
 */
public interface IPresetManager {
    
    /**
     * Delete a preset - this can happen at the preset level or in a bank, although not this
     * is not implemented by all makes of camera.
     * @param request
     * @return 
     */
    ICameraModelRequest deleteShot(DeletePresetRequest request);
    
    /**
     * Edit the content of a preset, this changes the data in the preset, but not the
     * settings held on the camera parameters.
     * @param request
     * @return 
     */
    ICameraModelRequest editShot(EditPresetRequest request);
    
    /**
     * Clear all presets in the camera's active bank.
     * @param request
     * @return 
     */
    ICameraModelRequest eraseShots(EraseShotsRequest request);
     
    /**
     * Get information about a preset.
     * @param request
     * @return 
     */
    ICameraModelRequest getPresetInfo(PresetInfoRequest request);
    
    /**
     * Get the list of all preset ids within a bank.
     * @param request
     * @return 
     */
    ICameraModelRequest getPresetList(PresetListRequest request);
  
    /**
     * Move or copy a preset from one location to another within a camera.
     * @param request
     * @return 
     */
    ICameraModelRequest moveCopyShot(PresetMoveCopyRequest request);
    
    /**
     * Recall a particular preset on a camera (this will change the camera
     * orientation).
     * @param request
     * @return 
     */
    ICameraModelRequest recallShot(RecallPresetRequest request);
    
    /**
     * Restore all presets from another camera into this camera, creating a new
     * bank on the camera with the restored preset data.
     * @param request
     * @return 
     */
    ICameraModelRequest restoreShots(RestoreShotsRequest request);
    
    /**
     * Store the current camera position in slot n - N is an argument to the 
     * store function.
     * @param request
     * @return 
     */
    ICameraModelRequest storeShot(StorePresetRequest request);
    
    /**
     * Halt the currently processing preset.
     * @param request
     * @return 
     */
    ICameraModelRequest haltShot(HaltPresetRequest request);
}
