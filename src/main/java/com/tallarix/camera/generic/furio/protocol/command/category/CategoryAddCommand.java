/*
 * Models the CATEGORY ADD command both for sending and for parsing. The caption-only constructor
 * holds a caption to send. The other constructor reads the first received argument, unescaping it,
 * or sets a missing-caption error. appendWireRepresentationArgs writes the caption back, escaped,
 * after a space. The category ID is filled in only when an OK record arrives, by parsing the
 * command context, so getCatId returns -1 until that callback has run.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.OkRecord;

public class CategoryAddCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY ADD";
    /**
     * Removing the spaces turns "CATEGORY ADD" into "CATEGORYADD", which getCommandNameCompressed
     * returns.
     */
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    private final String caption;
    private int catId = -1;

    private static final int CAPTION_INDEX = 0;

    public CategoryAddCommand(String caption) {
        super(null,null);
        this.caption = caption;
    }

    public CategoryAddCommand(FurioSession session, String[] args) {
        super(session,args);
        if (args.length > CAPTION_INDEX) {
            caption = FurioParsingTools.Unescape(args[CAPTION_INDEX]);
        } else {
            setErrorCode(FurioCategoryErrorCodes.ERR_CAT_NOCAPTIONARG);
            // The placeholder keeps the final field assigned so the constructor can finish without
            // an argument; the error code carries the problem.
            caption = FurioParsingTools.INVALID_CAPTION;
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
        sb.append(" ").append(FurioParsingTools.Escape(caption));
        return sb;
    }

    public String getCaption() { return caption; }

    public int getCatId() { return catId; }

    @Override
    public boolean okRecordReceived(OkRecord okRecord) throws IllegalArgumentException {
        // The base handler runs before getContext() is read, and the ID is then parsed from that
        // context string.
        super.okRecordReceived(okRecord);
        catId = FurioParsingTools.catIdFromWire(getContext());
        return true;
    }
}
