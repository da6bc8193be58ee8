package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Class representing the PRESET SET CATEGORY command, including its unique
 * parsing routines and fields.
 */
public class PresetSetCategoryCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET SET CATEGORY";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    /** The indexes of the preset ID and category ID arguments. */
    private static final int PRESET_ID_INDEX = 0;
    /**
     * Both IDs are final, so every branch of the parsing constructor assigns each of them once.
     */
    private static final int CATEGORY_ID_INDEX = 1;

    //
    //  Data fields, with corresponding accessors.
    //
    /** The PRESET whose category to set. */
    private final int presetId;
    /** The category of the given PRESET */
    private final int categoryId;

    /**
     * Constructor to create a command from individual resolved fields.
     * @param presetId - which preset to change.
     * @param categoryId - the category to assign to the preset.
     */
    public PresetSetCategoryCommand(int presetId, int categoryId)
    {
        super(null, null);
        this.presetId = presetId;
        this.categoryId = categoryId;
    }

    /**
     * Constructor to create PRESET SET CATEGORY command from the equivalent wire
     * string equivalent, exactly as received over the protocol.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetSetCategoryCommand(FurioSession session, String args[])
    {
        super(session, args);
        //  Parse out the required arguments.
        if (args.length > 0)
        {
            presetId = FurioParsingTools.presetIdFromWire(args[PRESET_ID_INDEX]);
            //  Validate the provided preset ID.
            if (! FurioParsingTools.isValidPresetId(presetId))
            {
                setErrorCode("BADPRESETIDARG");
                // categoryId is final, so it has to be assigned even on this error path.
                categoryId = -1;
            }
            else
            {
                //  Grab the ID we'll use as a key to return with responses.
                setContext(Integer.toString(presetId));
                //  Parse the category ID.
                if (args.length > CATEGORY_ID_INDEX)
                {
                    categoryId = FurioParsingTools.catIdFromWire(args[CATEGORY_ID_INDEX]);
                    //  Validate the provided category ID.
                    if (! FurioParsingTools.isValidCatId(categoryId))
                        setErrorCode("BADCATEGORYARG");
                }
                else
                {
                    setErrorCode("NOCATEGORYARG");
                    // Setting -1 here keeps the final field definitely assigned when the argument
                    // is missing.
                    categoryId = -1;
                }
            }
        }
        else
        {
            presetId = -1;
            // Both final fields must be set before the constructor returns.
            categoryId = -1;
            setErrorCode("NOPRESETIDARG");
        }
    }

    /**
     *  Method to return the preset ID to be changed.
     *  @return - ID.
     **/
    public int getPresetId()
    {
        return presetId;
    }
    /**
     *  Method to return the category ID to set.
     *  @return - ID.
     **/
    public int getCategoryId()
    {
        return categoryId;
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
        // A rejected category is still written as the parsed number, since only an error code
        // marks it as bad.
        sb.append(" ").append(Integer.toString(categoryId));
        return sb;
    }
}
