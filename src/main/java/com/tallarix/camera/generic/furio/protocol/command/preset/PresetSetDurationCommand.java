package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Class representing the PRESET SET DURATION command, including its unique
 * parsing routines and fields.
 */
public class PresetSetDurationCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET SET DURATION";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    /** The indexes of the preset ID and duration arguments. */
    private static final int PRESET_ID_INDEX = 0;
    /**
     * The duration, in seconds per the constructor parameter name, is the second argument.
     */
    private static final int DURATION_INDEX = 1;

    /**
     * This is the fallback for an unparsable duration; no error code is set when it is used.
     */
    private static final float INVALID_DURATION = -1.0f;

    //
    //  Data fields, with corresponding accessors.
    //
    /** Which preset to change. */
    private int presetId = -1;
    /** The duration to set. */
    private float duration = INVALID_DURATION;

    /**
     * Constructor to create a PRESET SET DURATION command from individual
     * resolved fields provided by the client.
     * @param presetId - which preset to change.
     * @param durationSecs - The duration to set.
     */
    public PresetSetDurationCommand(int presetId, float durationSecs)
    {
        // The duration is stored without any range check.
        super(null, null);
        this.presetId = presetId;
        this.duration = durationSecs;
    }

    /**
     * Constructor to create PRESET SET DURATION command from a list of strings.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetSetDurationCommand(FurioSession session, String args[])
    {
        // The session is not passed to the base class here.
        super(null, args);
        //  Parse out the required arguments.
        if (args.length > 0)
        {
            //
            // Determine which preset to change.
            //
            presetId = FurioParsingTools.presetIdFromWire(args[PRESET_ID_INDEX]);
            //  Validate the provided ID.
            if (! FurioParsingTools.isValidPresetId(presetId))
                setErrorCode("BADPRESETIDARG");
            else
            {
                // The context is set as soon as the ID is accepted, even if the duration is
                // missing afterward.
                setContext(Integer.toString(presetId));
                // On to the next arg.
                if (args.length > DURATION_INDEX)
                    duration = FurioParsingTools.floatFromWire(
                            args[DURATION_INDEX], INVALID_DURATION);
                else
                    setErrorCode("NOVALUEARG");
            }
        }
        else
        {
            // No preset ID arg
            presetId = -1;
            // args must be non-null to reach this point.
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
        // The duration is formatted by durationToString, not by Float.toString.
        sb.append(" ").append(FurioParsingTools.durationToString(duration));
        return sb;
    }

    /**
     * Method to return the PRESET to change.
     * @return - The PRESET ID.
     */
    public int getPresetId()
    {
        return presetId;
    }

    /**
     * Method to return the new duration to set.
     * @return - The duration
     */
    public float getDuration()
    {
        return duration;
    }
}
