/*
 * Keeps the system manager's head session id in step with the SESSION reply. A successful reply
 * with a non-null context stores that context as the session id. A failed reply, or a successful
 * one with a null context, clears the stored id so no stale session remains. The handler returns
 * false only for a command of another type.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.system;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionCommand;

/** handle response from SESSION command */
public class SessionCommandResponseHandler implements IFurioCommandResponseHandler {

    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {

        boolean canHandle = true;
        String sessionId = null;
        if ( command instanceof SessionCommand ) {
          if ( command.isSuccessful() )  {
            // The session id is carried in the reply context.
            sessionId = command.getContext();
            // Only null is tested, so an empty context is passed to setHeadSessionId as it is.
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
            // A failed SESSION command clears the id just as a null one does, so in both cases the
            // manager is left with no session.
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
