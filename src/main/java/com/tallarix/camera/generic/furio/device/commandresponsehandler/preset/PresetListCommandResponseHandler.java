/*
 * Passes the device's reply to a preset list request on to the model's preset manager. A
 * successful reply delivers the parsed preset list, and a failed reply delivers the command's
 * error code. The handler returns true whenever the command is a preset list command, whatever its
 * outcome. Any other command type is logged as an error and rejected with false, and the preset
 * manager is left uncalled.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.preset;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoData;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetListCommand;

import java.util.List;

/** handle response from PRESET LIST command */
public class PresetListCommandResponseHandler implements IFurioCommandResponseHandler {

    /**
     * Handle response from PRESET LIST command: on success the preset list is passed to the preset manager,
     * otherwise the failure is reported to it.
     */
    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {

        boolean canHandle = true;
        String errorCode = null;
        
        if (command instanceof PresetListCommand) {
          
            // The list is fetched before the success test but is read only when the command
            // succeeded.
            List<PresetInfoData> presetList = ((PresetListCommand) command).getPresetList();
            
            if (command.isSuccessful()) {
              model.getPresetManager().presetListUpdated(presetList);
            }
            else {
                errorCode = command.getErrorCode();
                model.getLogger().warn("Command " + command.getCommandName() + " failed with error " + errorCode);
                // The manager receives the same error code that was just logged.
                model.getPresetManager().presetListFailed(errorCode);
            }
        } 
        else {
            model.getLogger().error("Preset List Command Response Handler called for invalid command type " + command.getCommandName());
            canHandle = false;
        }
        
        // The result reflects whether the command type matched, not whether the device accepted
        // the command.
        return canHandle;
    }

}
