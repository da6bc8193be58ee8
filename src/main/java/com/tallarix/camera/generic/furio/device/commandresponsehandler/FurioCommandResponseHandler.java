/*
 * Routes each command response to a handler chosen by the command's name, and keeps one shared
 * instance of this router. The private constructor fills a name-to-handler map once.
 * handleCommandResponse looks the name up and passes the command and device model to the matching
 * handler. When there is no match, it uses a default handler that only logs. The mapped handlers
 * act on the model, for example its axis manager, so the name a command reports decides which
 * model state its response can change.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.axis.AxisListCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.axis.AxisStatusCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.axis.SlavingDisableCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.axis.SlavingEnableCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.category.CategoryListCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.system.CameraIdCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.system.SessionCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.system.SessionNameCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.system.SystemInfoCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.commandresponsehandler.system.VersionCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * A command response handler for furio cameras
 */
public class FurioCommandResponseHandler implements IFurioCommandResponseHandler {

    /**
     * The instance of the command response handler
     */
    private static FurioCommandResponseHandler handler = null;

    /**
     * The map of command names to command response handlers
     */
    private Map<String, IFurioCommandResponseHandler> handlerMap = new HashMap<String, IFurioCommandResponseHandler>();

    /**
     * Static, so every lookup miss reaches the same logging handler; it returns true, so unknown
     * commands still count as handled.
     */
    private static final IFurioCommandResponseHandler defaultHandler = new DefaultCommandResponseHandler();

    /**
     * Gets the command response handler.
     *
     * @return The command response handler
     */
    synchronized static public FurioCommandResponseHandler getCommandResponseHandler() {
        // Check to see if the response handler exists
        if (FurioCommandResponseHandler.handler == null) {
            // handler doesn't exist so create a singleton
            FurioCommandResponseHandler.handler = new FurioCommandResponseHandler();
        }
        // Built lazily under the class lock, so concurrent first calls get a single instance whose
        // map is already filled.
        return FurioCommandResponseHandler.handler;
    }

    /**
     * Adds a command response handler to the map
     *
     * @param cmdName The command name
     * @param handler The command response handler
     */
    protected void addToMap(String cmdName, IFurioCommandResponseHandler handler) {
        // HashMap.put replaces any handler already held under the same name, so the later entry
        // wins.
        handlerMap.put(cmdName, handler);
    }

    /**
     * Removes a command type from the map
     *
     * @param cmdName The command name
     */
    protected void removeFromMap(String cmdName) {
        // After removal, responses with this name fall through to the default handler.
        handlerMap.remove(cmdName);
    }

    /**
     * Maps commands to handlers
     */
    private FurioCommandResponseHandler() {
        // add commands to the map
        populateMap();
    }

    /**
     * Populates the command map
     */
    protected void populateMap() {
        // supported commands - add them here
        this.addToMap("CAMERAID", new CameraIdCommandResponseHandler());
        // Keys are compared exactly against getCommandName, including case and the single space in
        // multi-word names such as "SESSION NAME".
        this.addToMap("SESSION", new SessionCommandResponseHandler());
        this.addToMap("SESSION NAME", new SessionNameCommandResponseHandler());
        this.addToMap("SYSTEM INFO", new SystemInfoCommandResponseHandler());
        this.addToMap("VERSION", new VersionCommandResponseHandler());
        // The axis entries hand axis list, axis status and slaving responses to the model's
        // axis manager.
        this.addToMap("AXIS LIST", new AxisListCommandResponseHandler());
        this.addToMap("AXIS STATUS", new AxisStatusCommandResponseHandler());
        this.addToMap("SLAVING ENABLE", new SlavingEnableCommandResponseHandler());
        this.addToMap("SLAVING DISABLE", new SlavingDisableCommandResponseHandler());
        this.addToMap("CATEGORY LIST", new CategoryListCommandResponseHandler());
    }

    /**
     * Handles a response to a command
     *
     * @param command The command
     * @param model   The furio device model
     * @return Whether the response was handled
     */
    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        // find the handler for this command
        IFurioCommandResponseHandler handler = handlerMap.get(command.getCommandName());
        // was one found?
        if (handler != null) {
            // found the handler, so use it
            return handler.handleCommandResponse(command, model);
        } else {
            // not found in the map, so use the default one
            return defaultHandler.handleCommandResponse(command, model);
        }
    }
}
