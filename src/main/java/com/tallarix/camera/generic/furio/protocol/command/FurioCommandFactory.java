/*
 * Turns one text command line into a command object by matching its leading words against a tree
 * of registered command names. The private constructor fills the tree once through
 * registerCommand, with one nested map per word and the factory stored at the node where a name
 * ends; getFurioCommandFactory hands out that single instance. createCommandFromWire walks the
 * tree word by word, keeps the deepest factory it passed, and gives that factory the remaining
 * words as arguments. A line that matches no name becomes an InvalidCommand.
 */
package com.tallarix.camera.generic.furio.protocol.command;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisListCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisSetDynamicRatioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisStatusCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.DisableCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.EnableCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.HomeCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.InvertCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetDampingCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetHighLimitCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetInputAnalogVelocityCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetLowLimitCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetRatioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingDisableCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingEnableCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingSetInputsCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryAddCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryCloneCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryDeleteCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryListCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryLockCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategorySetCaptionCommand;
import com.tallarix.camera.generic.furio.protocol.command.category.CategoryUnlockCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetAddCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetClearExternalIdCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCloneCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCopyCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCueCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetCutCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetDeleteCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetGotoCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetListCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetLockCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetAccelerationCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetCaptionCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetCategoryCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetDecelerationCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetDurationCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetExternalIdCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetSetPositionCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetUnlockCommand;
import com.tallarix.camera.generic.furio.protocol.command.preset.PresetUsageCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.CameraIdCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.HaltCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.LastRecalledStatusCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.NopCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.PreparedStatusCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.QuitCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionNameCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.StopCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SystemInfoCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.VersionCommand;
import com.tallarix.camera.generic.utils.GenericCameraLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for converting a TSL command represented in text to a FurioCommand object.
 * 
 *
 */
public class FurioCommandFactory 
{    
    /**
     * Splits on runs of whitespace, so several spaces or tabs between words count as one
     * separator.
     */
    private static final String WHITESPACE = "\\s+";
    /**
     * Key under which a node holds its factory; it lives in the same map as the child words, so a
     * node can be both the end of one name and the prefix of longer ones.
     */
    private static final String CONSTRUCTOR_TAG = "constructor";
    
    /**
     * Created lazily by getFurioCommandFactory and kept for the life of the class.
     */
    private static FurioCommandFactory factory = null;
    
    /**
     * Each value is either a child map for the next word or, under CONSTRUCTOR_TAG, an
     * IFurioCommandFactory; for example SESSION maps to a node holding the SessionCommand factory
     * and the children NAME and INFO.
     */
    private HashMap<String, Object> commandTree;
    
    private IGenericCameraLogger log = GenericCameraLogger.getLogger("FurioCommandFactory");
    
    /**
     * Synchronized so concurrent first calls cannot build two instances; every later call returns
     * the same object.
     */
    public static synchronized FurioCommandFactory getFurioCommandFactory()
    {
        if (factory == null)
        {
            factory = new FurioCommandFactory();
        }
        return factory;
    }
    
    private FurioCommandFactory()
    {
        commandTree = new HashMap<String, Object>();
        // Names are stored word by word exactly as written here, so a wire word only matches once
        // FurioParsingTools.convertCommandPartFromWire turns it into the same text.
        registerCommand("CAMERAID", CameraIdCommand::new);
        registerCommand("HALT", HaltCommand::new);
        registerCommand("LASTRECALLEDSTATUS", LastRecalledStatusCommand::new);
        registerCommand("NOP", NopCommand::new);
        registerCommand("PREPAREDSTATUS", PreparedStatusCommand::new);
        registerCommand("QUIT", QuitCommand::new);
        registerCommand("SESSION", SessionCommand::new);
        registerCommand("SESSION NAME", SessionNameCommand::new);
        registerCommand("SESSION INFO", SessionInfoCommand::new);
        registerCommand("STOP", StopCommand::new);
        registerCommand("SYSTEM INFO", SystemInfoCommand::new);
        registerCommand("VERSION", VersionCommand::new);
        registerCommand("AXIS INFO", AxisInfoCommand::new);
        registerCommand("AXIS LIST", AxisListCommand::new);
        registerCommand("AXIS SET DYNAMICRATIO", AxisSetDynamicRatioCommand::new);
        registerCommand("AXIS STATUS", AxisStatusCommand::new);
        registerCommand("DISABLE", DisableCommand::new);
        registerCommand("ENABLE", EnableCommand::new);
        registerCommand("HOME", HomeCommand::new);
        registerCommand("INVERT", InvertCommand::new);
        registerCommand("SET DAMPING", SetDampingCommand::new);
        registerCommand("SET HIGHLIMIT", SetHighLimitCommand::new);
        registerCommand("SET LOWLIMIT", SetLowLimitCommand::new);
        registerCommand("SET INPUT ANALOGVELOCITY", SetInputAnalogVelocityCommand::new);
        registerCommand("SET RATIO", SetRatioCommand::new);
        registerCommand("SLAVING ENABLE", SlavingEnableCommand::new);
        registerCommand("SLAVING DISABLE", SlavingDisableCommand::new);
        registerCommand("SLAVING SET INPUTS", SlavingSetInputsCommand::new);
        registerCommand("CATEGORY ADD", CategoryAddCommand::new);
        registerCommand("CATEGORY CLONE", CategoryCloneCommand::new);
        registerCommand("CATEGORY DELETE", CategoryDeleteCommand::new);
        registerCommand("CATEGORY INFO", CategoryInfoCommand::new);
        registerCommand("CATEGORY LIST", CategoryListCommand::new);
        registerCommand("CATEGORY LOCK", CategoryLockCommand::new);
        registerCommand("CATEGORY SET CAPTION", CategorySetCaptionCommand::new);
        registerCommand("CATEGORY UNLOCK", CategoryUnlockCommand::new);
        registerCommand("PRESET ADD", PresetAddCommand::new);
        registerCommand("PRESET CLEAR EXTERNALID", PresetClearExternalIdCommand::new);
        registerCommand("PRESET CLONE", PresetCloneCommand::new);
        registerCommand("PRESET COPY", PresetCopyCommand::new);
        registerCommand("PRESET CUE", PresetCueCommand::new);
        registerCommand("PRESET CUT", PresetCutCommand::new);
        registerCommand("PRESET DELETE", PresetDeleteCommand::new);
        registerCommand("PRESET GOTO", PresetGotoCommand::new);
        registerCommand("PRESET INFO", PresetInfoCommand::new);
        registerCommand("PRESET LIST", PresetListCommand::new);
        registerCommand("PRESET LOCK", PresetLockCommand::new);
        registerCommand("PRESET SET ACCELERATION", PresetSetAccelerationCommand::new);
        registerCommand("PRESET SET CAPTION", PresetSetCaptionCommand::new);
        registerCommand("PRESET SET CATEGORY", PresetSetCategoryCommand::new);
        registerCommand("PRESET SET DECELERATION", PresetSetDecelerationCommand::new);
        registerCommand("PRESET SET DURATION", PresetSetDurationCommand::new);
        registerCommand("PRESET SET EXTERNALID", PresetSetExternalIdCommand::new);
        registerCommand("PRESET SET POSITION", PresetSetPositionCommand::new);
        registerCommand("PRESET UNLOCK", PresetUnlockCommand::new);
        registerCommand("PRESET USAGE", PresetUsageCommand::new);
    }
    
    /**
     * Registers the specified command to be built from TSL commands from the provided
     * FurioCommandFactory.
     * 
     * @param cmdName Command to map to the specified factory.
     * 
     * @param cmdFactory FurioCommandFactory to be used to create the command.
     */
    protected void registerCommand(String cmdName, IFurioCommandFactory cmdFactory){
        
        // Trimming first stops a leading space from producing an empty first word.
        String[] cmdParts = cmdName.trim().split(WHITESPACE);
        
        Map<String, Object> partMap = commandTree;
        // Walks or creates one child map per word, so names sharing leading words share nodes;
        // registering AXIS INFO and then AXIS LIST gives one AXIS node with children INFO and
        // LIST.
        for (String cmdPart : cmdParts) {
            if (!partMap.containsKey(cmdPart)) {
                partMap.put(cmdPart, new HashMap<String, Object>());
            }
            Object mapObj = partMap.get(cmdPart);
            // The cast assumes every value reached by a word is a map, which holds as long as no
            // name contains the word used as CONSTRUCTOR_TAG.
            partMap = (Map<String, Object>) mapObj;
        }
        // Registering the same name again replaces the earlier factory at that node.
        partMap.put(CONSTRUCTOR_TAG, cmdFactory);
    }
    
    /**
     * Returns the command for the longest registered name that prefixes the line, never null; the
     * remaining words become its arguments.
     */
    public FurioCommand createCommandFromWire(String commandText, FurioSession session)
    {
        FurioCommand furioCommand;
        // Strip any spaces from the sides 
        String[] commandParts = commandText.trim().split(WHITESPACE);
        
        // The walk starts at the root; the raw split parts are never changed, and it is these, not
        // the converted words, that are passed on as arguments.
        Map<String, Object> partMap = commandTree;
        int stage;
        Object constructorObj = null;
        // Stays -1 only while no factory has been found, in which case constructorObj is null and
        // the InvalidCommand branch is taken, so -1 is never used to size the argument array.
        int constructorStage = -1;

        for (stage = 0; stage < commandParts.length; stage++)
        {
            // Converted for lookup only; the conversion must yield the registered spelling for a
            // word to match.
            String cmdPart = FurioParsingTools.convertCommandPartFromWire(commandParts[stage]);
            // The factory is checked before moving on, so constructorStage equals the number of
            // words consumed to reach it; when a deeper name also matches, its factory overwrites
            // this one, which gives the longest match.
            if (partMap.containsKey(CONSTRUCTOR_TAG))
            {
                constructorObj = partMap.get(CONSTRUCTOR_TAG);
                constructorStage = stage;
            }
            Object mapObj = partMap.get(cmdPart);
            // The instanceof test stops the walk when a word is unknown or when it lands on the
            // factory entry instead of a child map.
            if (mapObj != null && mapObj instanceof Map<?, ?>)
            {
                partMap = (Map<String, Object>)mapObj;
            }
            else
            {
                // Leaving early keeps stage below the part count, so the end-of-line check below
                // is skipped and the last recorded factory is used.
                break;
            }
        }
        
        // Reached only when every word matched a tree node; the loop never checked the final
        // node's own factory, so a name with no arguments, such as PRESET LIST, is picked up here
        // with constructorStage equal to the part count.
        if (stage == commandParts.length)
        {
            // Nice, we got to the end.  Now just take the constructor.
            if (partMap.containsKey(CONSTRUCTOR_TAG))
            {
                constructorObj = partMap.get(CONSTRUCTOR_TAG);
                constructorStage = stage;
            }
        }

        // Check that we got a proper constructor.
        if (constructorObj != null && constructorObj instanceof IFurioCommandFactory)
        {
            // The arguments are the words after the matched name: PRESET GOTO 5 matches at stage 2
            // of 3 parts, giving the single argument 5; SESSION bar matches SESSION at stage 1 and
            // gets bar; a name with no trailing words gets an empty array.
            String[] args = new String[commandParts.length - constructorStage];
            System.arraycopy(commandParts, constructorStage, args, 0, args.length);
            // Each command class constructor is registered as a factory, so it receives the
            // session and the trailing words unchanged.
            furioCommand = ((IFurioCommandFactory)constructorObj).getCommand(session,args);
        }
        else        
        {
            // Happens when the first word matches no name, for example an unknown first word; the
            // whole split line is handed to InvalidCommand.
            log.info("Furio command parsing completed with no command found.");
            furioCommand = new InvalidCommand(session,commandParts);
        }
        
        return furioCommand;
    }  
    
    /**
     * Simple factory interface for creating specific commands.
     * 
     *
     */
    public static interface IFurioCommandFactory
    {
        /**
         * Matches the command class constructors that take a session and an argument array, so
         * registerCommand can accept references such as CameraIdCommand::new.
         */
        public abstract FurioCommand getCommand(FurioSession session, String[] arguments);
    } 
}
