package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Class representing the PRESET SET CAPTION command, including its unique
 * parsing routines and fields.
 */
public class PresetSetCaptionCommand extends FurioCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET SET CAPTION";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    /** The indexes of the preset ID and caption arguments. */
    private static final int PRESET_ID_INDEX = 0;
    /**
     * The caption is the second argument; any text after it is not read.
     */
    private static final int CAPTION_INDEX = 1;

    //
    //  Data fields, with corresponding accessors.
    //
    /** The PRESET whose caption to change. */
    private final int presetId;
    /** The new caption. */
    private String caption;

    /**
     * Constructor to create a command from individual resolved fields.
     * @param presetId - which preset to change.
     * @param caption - the new caption.
     */
    public PresetSetCaptionCommand(int presetId, String caption)
    {
        // presetId is final, so every constructor path must assign it exactly once.
        super(null, null);
        this.presetId = presetId;
        this.caption = caption;
    }

    /**
     * Constructor to create PRESET SET CAPTION command from the equivalent wire
     * string equivalent, exactly as received over the protocol.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetSetCaptionCommand(FurioSession session, String args[])
    {
        // The caption starts as a placeholder so that failure paths never leave it null.
        super(session, args);
        //  Parse out the required arguments.
        caption = FurioParsingTools.INVALID_CAPTION;
        // args must be non-null here, or this throws.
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
                //  Parse the caption, unescaping it from its wire format.
                if (args.length > CAPTION_INDEX)
                    caption = FurioParsingTools.Unescape(args[CAPTION_INDEX]);
                else
                    setErrorCode("NOCAPTIONARG");
            }
        }
        else
        {
            // presetId is final, so this branch must assign it as well.
            presetId = -1;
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
     *  Method to return the caption to set.
     *  @return - the caption.
     **/
    public String getCaption()
    {
        return caption;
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
        // Escape here mirrors the Unescape used when parsing, so a caption round-trips through the
        // wire form.
        sb.append(" ").append(FurioParsingTools.Escape(caption));
        return sb;
    }
}
