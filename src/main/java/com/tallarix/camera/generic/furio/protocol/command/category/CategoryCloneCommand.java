/*
 * Parses and re-serializes a CATEGORY CLONE request made of a source category ID and a caption.
 * The constructor checks the arguments in order and stops at the first problem. A missing ID, an
 * ID that catIdFromWire rejects, or a missing caption each sets its own error code and leaves the
 * remaining fields at their defaults. The wire form is the ID in decimal followed by the escaped
 * caption.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class CategoryCloneCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY CLONE";
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    public int catId = -1;
    /**
     * These defaults stand unless the constructor accepts the arguments, so after an error the
     * getters return -1 and INVALID_CAPTION.
     */
    public String caption = FurioParsingTools.INVALID_CAPTION;

    private static final int CAT_ID_INDEX = 0;
    private static final int CAPTION_INDEX = 1;

    public CategoryCloneCommand(FurioSession session, String[] args) {
        super(session,args);
        if (args.length > CAT_ID_INDEX) {
            Integer id = FurioParsingTools.catIdFromWire(args[CAT_ID_INDEX]);
            // When the ID is rejected, the caption argument is never read, so caption keeps
            // INVALID_CAPTION even if one was supplied.
            if (id == FurioParsingTools.INVALID_CAT_ID) {
                setErrorCode(FurioCategoryErrorCodes.ERR_CAT_BADCATEGORYIDARG);
            } else {
                catId = id;
                if (args.length > CAPTION_INDEX) {
                    caption = FurioParsingTools.Unescape(args[CAPTION_INDEX]);
                } else {
                    setErrorCode(FurioCategoryErrorCodes.ERR_CAT_NOCAPTIONARG);
                }
            }
        } else {
            setErrorCode(FurioCategoryErrorCodes.ERR_CAT_NOCATEGORYIDARG);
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
        sb.append(" ").append(Integer.toString(catId));
        sb.append(" ").append(FurioParsingTools.Escape(caption));
        return sb;
    }

    public int getCatId() { return catId; }

    public String getCaption() { return caption; }

}
