package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Abstract base class for PRESET commands that start off by specifying a
 * particular preset.
 */
public abstract class PresetRecallCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The index of the preset ID argument. */
    private static final int PRESET_ID_INDEX = 0;

    //
    //  Data fields, with corresponding accessors.
    //
    /** The ID of the PRESET to recall. */
    private int presetId = -1;

    /**
     * Constructor to create the command for a given preset.
     * @param presetId - The preset ID.
     */
    public PresetRecallCommand(int presetId)
    {
        // The given ID is stored without validation, so callers must pass a valid preset ID.
        super(null, null);
        this.presetId = presetId;
    }

    /**
     * Constructor to create the command from a list of strings.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetRecallCommand(FurioSession session, String args[])
    {
        // Subclasses such as PresetUsageCommand rely on this constructor for all argument parsing;
        // args must be non-null.
        super(session, args);
        //  Parse out the required arguments.
        if (args.length > 0)
        {
            //
            // Grab the raw preset ID.
            //
            //  Convert the preset ID from its wire format.
            Integer id = FurioParsingTools.presetIdFromWire(
                    args[PRESET_ID_INDEX]);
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

    /**
     *  Method to get the preset ID of the requested PRESET.
     *  @return - Which preset to recall.
     **/
    public int getPresetId()
    {
        // Returns -1 when the argument was missing or rejected during parsing.
        return presetId;
    }


    /**
     * Method used by base command class to write a command-specific portion
     * of the desired wire representation, if it needs any.
     * @param sb - where to write how the command's args look on the wire.
     */
    @Override
    protected StringBuilder appendWireRepresentationArgs (StringBuilder sb)
    {
        //  Write the required argument.
        sb.append(" ").append(Integer.toString(getPresetId()));
        // The wire form goes through getPresetId(), so a subclass that overrides the getter
        // changes what is written.
        return sb;
    }
}
