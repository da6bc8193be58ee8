package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * This command sets the external ID of a preset; its arguments are the preset ID followed by an
 * integer external ID.
 */
public class PresetSetExternalIdCommand
extends FurioCommand
{
    public final static String CMD_NAME = "PRESET SET EXTERNALID";
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    private static final int PRESET_ID_INDEX = 0;
    private static final int EXT_ID_INDEX = 1;

    /**
     * An unparsable external ID falls back to -1 without setting an error code.
     */
    private static final int INVALID_EXT_ID = -1;

    /** Which preset to change. */
    private int presetId = -1;

    /** The external id to set. */
    private int externalId = INVALID_EXT_ID;

    /**
     * Constructor to create a PRESET SET EXTERNALID command from individual
     * resolved fields provided by the client.
     * @param presetId - which preset to change.
     * @param externalId - The external id to set.
     */
    public PresetSetExternalIdCommand(int presetId, int externalId)
    {
        // Both values are stored unvalidated.
        super(null, null);
        this.presetId = presetId;
        this.externalId = externalId;
    }

    /**
     * Constructor to create PRESET SET EXTERNALID command from a list of strings.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetSetExternalIdCommand(FurioSession session, String args[])
    {
        // As in the duration command, the session is not passed to the base class.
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
                // The context is set before the external ID argument is checked.
                setContext(Integer.toString(presetId));
                // On to the next arg.
                if (args.length > EXT_ID_INDEX)
                    externalId = FurioParsingTools.intFromWire(
                            args[EXT_ID_INDEX], INVALID_EXT_ID);
                else
                    setErrorCode("NOVALUEARG");
            }
        }
        else
        {
            // No preset ID arg
            presetId = -1;
            // Reached only with a non-null, empty args array.
            setErrorCode("NOPRESETIDARG");
        }
    }

    @Override
    public String getCommandName() {
        return CMD_NAME;
    }

    @Override
    public String getCommandNameCompressed() {
        return CMD_NAME_COMPRESSED;
    }

    @Override
    protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
        //  Write the required arguments.
        sb.append(" ").append(Integer.toString(presetId));
        // An invalid or missing external ID is written as -1.
        sb.append(" ").append(Integer.toString(externalId));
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
     * Method to return the new external ID to set.
     * @return - The external ID.
     */
    public int getExternalId()
    {
        return externalId;
    }
}
