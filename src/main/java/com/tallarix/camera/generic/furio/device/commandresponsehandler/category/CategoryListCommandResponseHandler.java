/*
 * Passes the device's reply to a category list request on to the model's preset manager. A
 * successful reply delivers the parsed category list to the manager, and a failed reply delivers
 * the command's error code instead. In both cases the handler returns true to show it accepted the
 * command. Any other command type is logged as an error and rejected with false, and the preset
 * manager is not called.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.category;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoData;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryListCommand;

import java.util.List;

/** handle response from CATEGORYLIST command */
public class CategoryListCommandResponseHandler implements IFurioCommandResponseHandler  {

    /**
     * Handle response from CATEGORY LIST command: on success the category list is passed to the preset manager,
     * otherwise the failure is reported to it.
     */
    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {

        boolean canHandle = true;
        String errorCode = null;
        
        if (command instanceof CategoryListCommand) {
          
            // The list is read before the success check but is used only on the success path.
            List<CategoryInfoData> catList = ((CategoryListCommand) command).getCatList();
            
            if (command.isSuccessful()) {
              model.getPresetManager().catListUpdated(catList);
            }
            else {
                // This error code is both logged and handed to the preset manager, so the manager
                // sees the same code that appears in the log.
                errorCode = command.getErrorCode();
                model.getLogger().warn("Command " + command.getCommandName() + " failed with error " + errorCode);
                model.getPresetManager().catListFailed(errorCode);
            }
        } 
        else {
            model.getLogger().error("Category List Command Response Handler called for invalid command type " + command.getCommandName());
            canHandle = false;
        }
        
        // True means the command type matched, not that the command succeeded, so a failed
        // category list still returns true.
        return canHandle;
    }

}
