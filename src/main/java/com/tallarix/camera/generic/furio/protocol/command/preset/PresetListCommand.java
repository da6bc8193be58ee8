package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.LinkedList;
import java.util.List;

/**
 * Class representing the PRESET LIST command, including its unique
 * parsing routines and fields.
 * Each preset in the response arrives as its own INFO record, which is
 * parsed into a PresetInfoData and collected in a list.
 */
public class PresetListCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET LIST";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    /** The index of the optional category ID argument. */
    private static final int CAT_ID_INDEX = 0;

    //
    //  Data fields, with corresponding accessors.
    //
    /** The category ID to use; if hasCatId is not true, this is meaningless. */
    private int catId = -1;
    /** Remembers whether or not an Category ID was specified. */
    private boolean hasCatId = false;
    /** The list of presets reported back to us. */
    private List<PresetInfoData> presetList = new LinkedList<PresetInfoData>();

    /**
     * Constructor to create a PRESET LIST command without a category ID.
     */
    public PresetListCommand()
    {
        // Neither a session nor arguments are passed, so the command starts with no category and
        // writes no category argument on the wire.
        super(null, null);
    }

    /**
     * Constructor to create a PRESET LIST command from individual
     * resolved fields provided by the client.
     * @param catId - ID of the desired category; negative means none.
     */
    public PresetListCommand(int catId)
    {
        this();
        // A negative ID leaves hasCatId false, so the wire form then carries no category argument
        // and catId stays at -1.
        if (catId >= 0)
        {
            this.catId = catId;
            hasCatId = true;
        }
    }

    /**
     * Constructor to create a PRESET LIST command from a list of strings.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetListCommand(FurioSession session, String args[])
    {
        // The session is not handed to the base class here, unlike most other preset commands,
        // which pass it through.
        super(null, args);
        //  Parse out the optional category ID.
        if ( (args != null) && (args.length > 0) )
        {
            // Only the first argument is read; any later arguments are ignored.
            String catIdString = args[CAT_ID_INDEX];
            // A null or empty first argument is treated as no category at all, not as an error.
            if (! FurioParsingTools.isNullOrEmpty(catIdString) )
            {
                //  Convert the category ID from its wire format.
                catId = FurioParsingTools.catIdFromWire(catIdString);
                //  Validate the provided ID.
                if (FurioParsingTools.isValidCatId(catId))
                {
                    //  Remember if we were told an category ID.
                    hasCatId = true;
                    //  Grab the ID we'll use as a key to return with responses.
                    setContext(Integer.toString(catId));
                }
                else
                    setErrorCode("BADCATEGORYIDARG");
            }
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
        // The category is written only when one was accepted, so a rejected or absent ID never
        // reaches the wire.
        if (hasCatId)
            sb.append(" ").append(Integer.toString(catId));
        return sb;
    }

    /**
     *  Method to return whether or not the command had an Category ID field.
     *  @return - Whether or not an Category ID was set.
     **/
    public boolean hasCategoryId()
    {
        return hasCatId;
    }
    /**
     *  Method to return the desired Category ID for the requested PresetList.
     *  @return - The desired or default category ID.
     **/
    public Integer getCategoryId()
    {
        // This still returns -1 when no category was given, so callers should check
        // hasCategoryId() first.
        return catId;
    }

    /**
     * Routine to parse an info record containing data about one of the
     * presets received in the response.  Adds a good record to a local list.
     * @param infoRecord - the full header and substring parsed by the
     *        record itself.
     * @return infoStored - whether or not the record was processed and saved.
     * @throws IllegalArgumentException - if the record holds an invalid
     *         preset ID.
     */
    @Override
    public boolean infoRecordReceived(InfoRecord infoRecord)
        throws IllegalArgumentException
    {
        //  Use the PresetInfoData constructor to perform all the
        //  necessary work.  Then save the resulting object.
        PresetInfoData presetData = new PresetInfoData(infoRecord);
        //  Validate the data.
        if (presetData.isValid())
            presetList.add(presetData);
        else
            throw new IllegalArgumentException("Invalid preset Id when parsing " +
                    "INFO Record for PRESET LIST" +
                    " response.");
        //  Call the base method to handle boilerplate processing for all info
        //  records.
        return super.infoRecordReceived(infoRecord);
    }

    /**
     * Return accessor.
     * @return - List of presetData records received.
     */
    public List<PresetInfoData> getPresetList()
    {
        // This returns the live internal list, so changes made by the caller show up in later
        // reads of this command.
        return presetList;
    }
}
