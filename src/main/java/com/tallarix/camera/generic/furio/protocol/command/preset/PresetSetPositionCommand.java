package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Class representing the PRESET SET POSITION command, including its unique
 * parsing routines and fields.
 */
public class PresetSetPositionCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET SET POSITION";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    /** The index of the preset ID argument. */
    private static final int PRESET_ID_INDEX = 0;

    //
    //  Data fields, with corresponding accessors.
    //
    /** The PRESET to save the position to. */
    private final int presetId;

    /**
     * Constructor to create a command from individual resolved fields.
     * @param presetId - which preset ID to set the current position for.
     */
    public PresetSetPositionCommand(int presetId)
    {
        // presetId is final, so this constructor must assign it.
        super(null, null);
        this.presetId = presetId;
    }

    /**
     * Constructor to create PRESET SET POSITION command from the equivalent wire
     * string equivalent, exactly as received over the protocol.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetSetPositionCommand(FurioSession session, String args[])
    {
        // args must be non-null here, or this throws.
        super(session, args);
        //  Parse out the required arguments.
        if (args.length > 0)
        {
            // A rejected ID is still stored, since the field is final and is assigned only once.
            presetId = FurioParsingTools.presetIdFromWire(args[PRESET_ID_INDEX]);
            //  Validate the provided ID.
            if (! FurioParsingTools.isValidPresetId(presetId))
                setErrorCode("BADPRESETIDARG");
            else
            setContext(Integer.toString(presetId));
        }
        else
        {
            // This is needed so the final field is definitely assigned on this path.
            presetId = -1;
            setErrorCode("NOPRESETIDARG");
        }
    }

    /**
     *  Method to return which preset to remember the position to.
     *  @return - Preset ID.
     **/
    public int getPresetId()
    {
        return presetId;
    }

    @Override
    public String getCommandName()
    {
        return CMD_NAME;
    }

    @Override
    public String getCommandNameCompressed()
    {
        return CMD_NAME_COMPRESSED;
    }

    /**
     * Method used by base command class to write a command-specific portion
     * of the desired wire representation, if it needs any.
     * @param sb - where to write how the command's args look on the wire.
     */
    @Override
    protected StringBuilder appendWireRepresentationArgs (StringBuilder sb)
    {
        //  Write the required arguments.
        sb.append(" ").append(Integer.toString(presetId));
        // Only the preset ID is written; the command itself carries no position values.
        return sb;
    }
}
