/*
 * Applies a session name reply to the system manager in exactly the same way as the SESSION
 * handler. A non-null context on success becomes the head session id. A failure, or a null
 * context, clears it. The handler rejects any command other than a session name command by
 * returning false.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.system;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionNameCommand;

public class SessionNameCommandResponseHandler implements IFurioCommandResponseHandler {

    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {

        boolean canHandle = true;
        String sessionId = null;
        if ( command instanceof SessionNameCommand ) {
          if ( command.isSuccessful() )  {
            // The context of the successful reply is stored as the session id, so this command and
            // SESSION both feed the same stored value.
            sessionId = command.getContext();
            if (sessionId == null) {
              model.getLogger().warn(command.getCommandName() + " returned null session Id");
              model.getSystemManager().clearSessionId();
            }
            else {
              model.getSystemManager().setHeadSessionId(sessionId);
            }
          }
          else {
            model.getLogger().warn(command.getCommandName() + " failed with error "+command.getErrorCode());
            // A failed reply clears the session id rather than keeping the previous one.
            model.getSystemManager().clearSessionId();
          }
        } 
        else {
            model.getLogger().error("Furio SessionCommandResponseHandler called for Command of type " + command.getCommandName());
            canHandle = false;
        }
        return canHandle;
    }

}
