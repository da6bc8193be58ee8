package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Class representing the PRESET SET DECELERATION command, including its unique
 * parsing routines and fields.
 */
public class PresetSetDecelerationCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET SET DECELERATION";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    /** The indexes of the preset ID, axis and value arguments. */
    private static final int PRESET_ID_INDEX = 0;
    /**
     * Argument layout matches the acceleration command: preset ID, then axis, then value.
     */
    private static final int AXIS_INDEX = 1;
    private static final int VALUE_INDEX = 2;

    /**
     * This is the fallback value for an unparsable value; no error code is set when it is used.
     */
    private static final int BAD_VALUE = -1;

    //
    //  Data fields, with corresponding accessors.
    //
    /** Which preset to change. */
    private int presetId = -1;
    /** Which axis to change. */
    private String axis = null;
    /** The deceleration to set. */
    private int value = BAD_VALUE;

    /**
     * Constructor to create a PRESET SET DECELERATION command from individual
     * resolved fields provided by the client.
     * @param presetId - which preset to change.
     * @param axis - which axis to change.
     * @param decel - The deceleration to set.
     */
    public PresetSetDecelerationCommand(int presetId, String axis, int decel)
    {
        // Fields are stored exactly as given, without validation.
        super(null, null);
        this.presetId = presetId;
        this.axis = axis;
        this.value = decel;
    }

    /**
     * Constructor to create PRESET SET DECELERATION command from a list of strings.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetSetDecelerationCommand(FurioSession session, String args[])
    {
        // Each later argument is parsed only when the earlier ones are valid, so the first failure
        // decides the error code.
        super(session, args);
        //  Parse out the required arguments.
        if (args.length > 0)
        {
            presetId = FurioParsingTools.presetIdFromWire(args[PRESET_ID_INDEX]);
            //  Validate the provided ID.
            if (! FurioParsingTools.isValidPresetId(presetId))
                setErrorCode("BADPRESETIDARG");
            else
            {
                //  Grab the ID we'll use as a key to return with responses.
                setContext(Integer.toString(presetId));
                //
                //  Parse the axis.
                if (args.length > AXIS_INDEX)
                {
                    // The axis is not checked against any list of valid names.
                    String axisString = FurioParsingTools.convertCommandPartFromWire(args[AXIS_INDEX]);
                    if (! FurioParsingTools.isNullOrEmpty(axisString) )
                    {
                        // If parsing stops after this point, value remains BAD_VALUE.
                        axis = axisString;
                        // Success.  Parse the given value.
                        if (args.length > VALUE_INDEX)
                            value = FurioParsingTools.intFromWire(args[VALUE_INDEX], BAD_VALUE);
                        else
                            setErrorCode("NOVALUEARG");
                    }
                    else
                    {
                        // Empty axis arg
                        setErrorCode("BADAXISARG");
                    }
                }
                else
                {
                    // No axis arg
                    setErrorCode("NOAXISARG");
                }
            }
        }
        else
        {
            // No preset ID arg
            setErrorCode("NOPRESETIDARG");
        }
    }

    /**
     *  Method to return the PRESET ID specified in the set
     *  deceleration command.
     *  @return - The ID.
     **/
    public int getPresetId()
    {
        return presetId;
    }

    /**
     * Method to return the Axis to change.
     * @return - The axis string
     */
    public String getAxis()
    {
        return axis;
    }

    /**
     * Method to return the new value.
     * @return - The value
     */
    public int getValue()
    {
        return value;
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
        // If the axis was never set, this appends the text "null".
        sb.append(" ").append(axis);
        sb.append(" ").append(Integer.toString(value));
        return sb;
    }
}
