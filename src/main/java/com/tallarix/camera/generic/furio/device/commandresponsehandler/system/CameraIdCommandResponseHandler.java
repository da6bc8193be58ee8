/*
 * Stores the camera id from a CAMERAID reply as the model parameter camera.cameraid. The id is
 * taken from the context text of a successful reply. A failed command, or a successful one whose
 * context is null or empty, only logs a warning and leaves the parameter as it was. Only a command
 * of the wrong type makes the handler return false.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.system;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.CameraIdCommand;

/** handle response for command that returns camera ID (cmd: CAMERAID) */
public class CameraIdCommandResponseHandler implements IFurioCommandResponseHandler {


    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        
        boolean handled= true;
        
        if (command instanceof CameraIdCommand) {
            
            if (command.isSuccessful()) {
              // On this command the context of the OK reply carries the id itself rather than
              // separate info records.
              String cameraId = command.getContext();
              // Both null and empty text are rejected here, so a blank id never overwrites a
              // previously stored one.
              if (FurioParsingTools.isNullOrEmpty(cameraId) ) {
                model.getLogger().warn( "Finished parsing " + command.getCommandName() + ". Unable to read CAMERAID from OK Context.");
              }
              else {
                model.setParamValue("camera.cameraid", cameraId, false);
              }
            } 
            else {
                model.getLogger().warn(""+ command.getCommandName() + " failed with error "+command.getErrorCode());
            }
        } 
        else {
            model.getLogger().error("CameraIdCommandResponseHandler called for command of type " + command.getCommandName());
            handled = false;
        }
        
        // The result is true both for a failed CAMERAID command and for a successful one with no
        // id, since the type matched.
        return handled;
    }

}
