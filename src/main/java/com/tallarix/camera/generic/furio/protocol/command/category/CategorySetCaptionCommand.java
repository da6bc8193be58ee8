/*
 * Represents CATEGORY SET CAPTION with a target category ID and a new caption, built directly for
 * sending or parsed from received arguments. Parsing checks the ID first and records it as context
 * once accepted. Only then does it look for the caption, which it unescapes, and each missing or
 * rejected piece sets its own error code. The wire form is the decimal ID followed by the escaped
 * caption.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class CategorySetCaptionCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY SET CAPTION";
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    public int catId = -1;
    public String caption = FurioParsingTools.INVALID_CAPTION;

    private static final int CAT_ID_INDEX = 0;
    private static final int CAPTION_INDEX = 1;

    /**
     * Takes catId and caption as given, without the checks the parsing constructor applies.
     */
    public CategorySetCaptionCommand(int catId, String caption) {
        super(null,null);
        this.catId = catId;
        this.caption = caption;
    }

    public CategorySetCaptionCommand(FurioSession session, String[] args) {
        super(session,args);
        if (args.length > CAT_ID_INDEX) {
            Integer id = FurioParsingTools.catIdFromWire(args[CAT_ID_INDEX]);
            if (id == FurioParsingTools.INVALID_CAT_ID) {
                setErrorCode(FurioCategoryErrorCodes.ERR_CAT_BADCATEGORYIDARG);
            } else {
                catId = id;
                setContext(Integer.toString(catId));
                if (args.length > CAPTION_INDEX) {
                    caption = FurioParsingTools.Unescape(args[CAPTION_INDEX]);
                } else {
                    // The ID and the context stay recorded even though the caption is missing.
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
