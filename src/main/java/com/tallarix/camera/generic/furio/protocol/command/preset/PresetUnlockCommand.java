package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Class representing the PRESET UNLOCK command, including its unique
 * parsing routines and fields.
 */
public class PresetUnlockCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET UNLOCK";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    /** The index of the preset ID argument. */
    private static final int PRESET_ID_INDEX = 0;

    //
    //  Data fields, with corresponding accessors.
    //
    /** The preset ID to unlock. */
    public int presetId = -1;

    /**
     * Constructor to create PRESET UNLOCK command from a list of strings.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetUnlockCommand(FurioSession session, String args[])
    {
        // args must be non-null here, or this throws.
        super(session, args);
        //  Parse out the required arguments if they exist.
        if (args.length > 0)
        {
            //  Convert the preset ID from its wire format.
            Integer id = FurioParsingTools.presetIdFromWire(args[PRESET_ID_INDEX]);
            //  If the PresetId is now valid, grab it.
            if (FurioParsingTools.isValidPresetId(id))
            {
                //  Now valid.
                presetId = id;
                //  Remember the given ID.
                setContext(Integer.toString(presetId));
            }
            else
                setErrorCode("BADPRESETIDARG");
        }
        else
        {
            // Missing arguments
            setErrorCode("NOPRESETIDARG");
        }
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
        // Writes -1 when the ID was missing or rejected.
        return sb;
    }

    /**
     *  Method to return the ID of the preset to unlock.
     *  @return - The preset ID.
     **/
    public int getPresetId()
    {
        return presetId;
    }
}
