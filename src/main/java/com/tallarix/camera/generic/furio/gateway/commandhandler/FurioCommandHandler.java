/*
 * Routes each parsed Furio command to the handler registered for its command name. A lazily
 * created shared instance fills a name-to-handler map once, in its constructor, and later calls
 * only read that map. Handlers report their outcome by changing the command object itself, for
 * instance by setting an error code, a context or info records, since the dispatch method returns
 * nothing. Names with no entry fall back to one shared handler that marks the command with the
 * COMMAND error.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.AxisInfoCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.AxisListCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.AxisStatusCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.InvertCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.SetDampingCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.SetDynamicRatioCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.SetInputAnalogVelocityCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.SetRatioCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.SlavingDisableCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.SlavingEnableCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.axis.SlavingSetInputsCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.category.CategoryAddCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.category.CategoryCloneCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.category.CategoryDeleteCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.category.CategoryInfoCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.category.CategoryListCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.category.CategorySetCaptionCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetAddCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetCloneCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetCopyCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetCueCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetCutCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetDeleteCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetInfoCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetListCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetRunCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetSetCaptionCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetSetCategoryCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetSetExternalIdCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.preset.PresetSetPositionCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.system.LastRecalledStatusCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.system.PreparedStatusCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.system.SessionCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.system.SessionInfoCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.system.SessionNameCommandHandler;
import com.tallarix.camera.generic.furio.gateway.commandhandler.system.SystemInfoCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

import java.util.HashMap;
import java.util.Map;

public class FurioCommandHandler implements
        IFurioCommandHandler {

    /**
     * Shared instance, built on the first call to getCommandHandler and kept from then on.
     */
    private static FurioCommandHandler handler;

    /**
     * Synchronized so that two first calls at the same time cannot both see null and build two
     * instances, each with its own map.
     */
    public static synchronized FurioCommandHandler getCommandHandler() {
        if (handler == null) {
            handler = new FurioCommandHandler();
        }
        return handler;
    }

    /**
     * Lookup is an exact HashMap match. A command only finds a handler when getCommandName returns
     * the same text, case and spacing included, e.g. "PRESET GOTO".
     */
    private Map<String, IFurioCommandHandler> handlerMap = new HashMap<String, IFurioCommandHandler>();
    
    /**
     * Default action for commands not supported by the gateway.
     */
    private IFurioCommandHandler notSupportedCommandHandler = new SetErrorCommandHandler("COMMAND", true);

    /**
     * A later put for the same name replaces the earlier handler, so the last registration of a
     * name is the one used.
     */
    protected void addToMap(String command, IFurioCommandHandler commandHandler) {
        handlerMap.put(command, commandHandler);
    }

    /**
     * Once removed, the name falls through to the not-supported handler in handleFurioCommand.
     */
    protected void removeFromMap(String command) {
        handlerMap.remove(command);
    }

    /**
     * Private, so getCommandHandler is the only way to get an instance, and the map is complete
     * before that instance is returned.
     */
    private FurioCommandHandler() {
        populateMap();
    }

    /**
     * Many names share the stateless OkCommandHandler, which leaves the command unchanged so it is
     * acknowledged. Others read a parameter or delegate to a dedicated handler.
     */
    protected void populateMap() {
        // CAMERAID puts the role parameter into the reply context. VERSION below instead adds the
        // version as an info record named after the command.
        addToMap("CAMERAID", new ReadParamCommandHandler("params.setup.role", true));
        addToMap("HALT", new OkCommandHandler());
        addToMap("LASTRECALLEDSTATUS", new LastRecalledStatusCommandHandler());
        addToMap("NOP", new OkCommandHandler());
        addToMap("PREPAREDSTATUS", new PreparedStatusCommandHandler());
        addToMap("QUIT", new OkCommandHandler());
        addToMap("SESSION", new SessionCommandHandler());

        addToMap("SESSION NAME", new SessionNameCommandHandler());
        addToMap("SESSION INFO", new SessionInfoCommandHandler());

        addToMap("STOP", new OkCommandHandler());
        addToMap("SYSTEM INFO", new SystemInfoCommandHandler());
        addToMap("VERSION", new ReadParamCommandHandler("camera.version", false));

        addToMap("AXIS INFO", new AxisInfoCommandHandler());
        addToMap("AXIS LIST", new AxisListCommandHandler());
        addToMap("AXIS SET DYNAMICRATIO", new SetDynamicRatioCommandHandler());
        addToMap("AXIS STATUS", new AxisStatusCommandHandler());
        addToMap("DISABLE", new OkCommandHandler());
        addToMap("ENABLE", new OkCommandHandler());

        addToMap("HOME", new OkCommandHandler());
        addToMap("INVERT", new InvertCommandHandler());
        addToMap("SET DAMPING", new SetDampingCommandHandler());

        addToMap("SET INPUT ANALOGVELOCITY", new SetInputAnalogVelocityCommandHandler());
        addToMap("SET RATIO", new SetRatioCommandHandler());
        addToMap("SLAVING ENABLE", new SlavingEnableCommandHandler());
        addToMap("SLAVING DISABLE", new SlavingDisableCommandHandler());
        addToMap("SLAVING SET INPUTS", new SlavingSetInputsCommandHandler());
        addToMap("SET HIGHLIMIT", new OkCommandHandler());
        addToMap("SET LOWLIMIT", new OkCommandHandler());

        addToMap("CATEGORY ADD", new CategoryAddCommandHandler());
        addToMap("CATEGORY CLONE", new CategoryCloneCommandHandler());
        addToMap("CATEGORY DELETE", new CategoryDeleteCommandHandler());
        addToMap("CATEGORY INFO", new CategoryInfoCommandHandler());
        addToMap("CATEGORY LIST", new CategoryListCommandHandler());
        addToMap("CATEGORY LOCK", new OkCommandHandler());
        addToMap("CATEGORY SET CAPTION", new CategorySetCaptionCommandHandler());
        addToMap("CATEGORY UNLOCK", new OkCommandHandler());
        addToMap("PRESET ADD", new PresetAddCommandHandler());
        addToMap("PRESET CLONE", new PresetCloneCommandHandler());
        // The same handler type is registered for PRESET SET EXTERNALID below, so any difference
        // between clearing and setting comes from the command it receives.
        addToMap("PRESET CLEAR EXTERNALID", new PresetSetExternalIdCommandHandler());
        addToMap("PRESET COPY", new PresetCopyCommandHandler());
        addToMap("PRESET CUE", new PresetCueCommandHandler());
        addToMap("PRESET CUT", new PresetCutCommandHandler());
        addToMap("PRESET DELETE", new PresetDeleteCommandHandler());
        // GOTO is served by PresetRunCommandHandler; there is no separate RUN entry in this map.
        addToMap("PRESET GOTO", new PresetRunCommandHandler());
        addToMap("PRESET INFO", new PresetInfoCommandHandler());
        addToMap("PRESET LIST", new PresetListCommandHandler());
        addToMap("PRESET LOCK", new OkCommandHandler());

        // Not implemented at present; acknowledged with OK.
        addToMap("PRESET SET ACCELERATION", new OkCommandHandler());
        addToMap("PRESET SET CAPTION", new PresetSetCaptionCommandHandler());
        addToMap("PRESET SET CATEGORY", new PresetSetCategoryCommandHandler());

        /*
         * Not implemented at present; acknowledged with OK.
         */
        addToMap("PRESET SET DECELERATION", new OkCommandHandler());
        addToMap("PRESET SET DURATION", new OkCommandHandler());
        addToMap("PRESET SET EXTERNALID", new PresetSetExternalIdCommandHandler());
        addToMap("PRESET SET POSITION", new PresetSetPositionCommandHandler());
        addToMap("PRESET UNLOCK", new OkCommandHandler());
        addToMap("PRESET USAGE", new OkCommandHandler());

        /*
         * Invalid commands get the not-supported error code.
         */

        addToMap("INVALID", notSupportedCommandHandler);
    }

    /**
     * Does nothing when the command already carries an error code. Such a command is neither run
     * nor given a second error.
     */
    @Override
    public void handleFurioCommand(FurioCommand command, FurioSession session,
            GenericFurioGatewayInterface gwDevice) {

        /*
         * If the command is not marked as errored, we process it. Commands
         * without a registered handler get the not-supported error code.
         */
        if (!command.isErrorCodeSet()) {
            // Example: "AXIS LIST" finds AxisListCommandHandler, while "FOO" finds nothing and
            // gets the not-supported handler.
            IFurioCommandHandler handler = handlerMap.get(command.getCommandName());

            if (handler == null) {
                handler = notSupportedCommandHandler;
            }
            handler.handleFurioCommand(command, session, gwDevice);
        }
    }
}
