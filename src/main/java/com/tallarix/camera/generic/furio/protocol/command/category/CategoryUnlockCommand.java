/*
 * Parses a received CATEGORY UNLOCK request that names one category ID, mirroring the lock
 * command. An absent argument, or an ID equal to INVALID_CAT_ID, sets the corresponding error
 * code. Otherwise the ID is stored and also recorded as the command context.
 * appendWireRepresentationArgs writes the ID in decimal after a space, which gives -1 when parsing
 * failed.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class CategoryUnlockCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY UNLOCK";
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    /**
     * Starts at -1 and changes only when parsing accepts an ID; because it is public, it can also
     * be assigned directly.
     */
    public int catId = -1;

    private static final int CAT_ID_INDEX = 0;

    public CategoryUnlockCommand(FurioSession session, String[] args) {
        super(session,args);
        if (args.length > CAT_ID_INDEX) {
            Integer id = FurioParsingTools.catIdFromWire(args[CAT_ID_INDEX]);
            if (id == FurioParsingTools.INVALID_CAT_ID) {
                setErrorCode(FurioCategoryErrorCodes.ERR_CAT_BADCATEGORYIDARG);
            } else {
                catId = id;
                setContext(Integer.toString(catId));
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
