/*
 * Parses a received CATEGORY LOCK request carrying one category ID and writes it back as the ID in
 * decimal. A missing argument, or an ID equal to INVALID_CAT_ID, sets the matching error code and
 * leaves catId at -1. The context is set to the ID only after it passes that check.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class CategoryLockCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY LOCK";
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    /**
     * The field is public and mutable, so a directly assigned value is what
     * appendWireRepresentationArgs writes; the class has no sending constructor.
     */
    public int catId = -1;

    private static final int CAT_ID_INDEX = 0;

    public CategoryLockCommand(FurioSession session, String[] args) {
        super(session,args);
        if (args.length > CAT_ID_INDEX) {
            Integer id = FurioParsingTools.catIdFromWire(args[CAT_ID_INDEX]);
            if (id == FurioParsingTools.INVALID_CAT_ID) {
                setErrorCode(FurioCategoryErrorCodes.ERR_CAT_BADCATEGORYIDARG);
            } else {
                setContext(Integer.toString(id));
                catId = id;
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
        return sb;
    }

    public int getCatId() {
        return catId;
    }

}
