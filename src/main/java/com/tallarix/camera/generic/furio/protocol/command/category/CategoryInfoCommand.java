/*
 * Requests the details of one category and collects the single INFO record that answers it. The
 * parsing constructor reads the ID with catIdFromWire and stores it as context. It sets a bad-ID
 * error when isValidCatId rejects the ID, or a missing-ID error with -1 when no argument is
 * present. Each incoming INFO record is wrapped in CategoryInfoData. A record with an invalid ID,
 * or a second valid record, throws IllegalArgumentException before the base handler runs, and
 * getCategoryInfo stays null until a valid record arrives.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

public class CategoryInfoCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY INFO";
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    private int categoryId;
    private CategoryInfoData catInfo;

    private static final int CAT_ID_INDEX = 0;

    public CategoryInfoCommand(int catId) {
        super(null,null);
        categoryId = catId;
    }

    public CategoryInfoCommand(FurioSession session, String[] args) {
        super(null, args);
        if (args.length > CAT_ID_INDEX) {
            categoryId = FurioParsingTools.catIdFromWire(args[CAT_ID_INDEX]);
            // The context is set even for an invalid ID, unlike the lock and unlock commands,
            // which set it only after the check.
            setContext(Integer.toString(categoryId));
            if (!FurioParsingTools.isValidCatId(categoryId)) {
                setErrorCode(FurioCategoryErrorCodes.ERR_CAT_BADCATEGORYIDARG);
            }
        } else {
            categoryId = -1;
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
        sb.append(" ").append(Integer.toString(categoryId));
        return sb;
    }

    public int getCategoryId() { return categoryId; }

    @Override
    public boolean infoRecordReceived(InfoRecord infoRecord) throws IllegalArgumentException {
        CategoryInfoData catData = new CategoryInfoData(infoRecord);
        if (catData.isValid()) {
            // Only the first valid record is kept; a duplicate throws instead of overwriting it.
            if (catInfo != null) {
                throw new IllegalArgumentException("Multiple info records received for " + CMD_NAME + " command");
            } else {
                catInfo = catData;
            }
        } else {
            throw new IllegalArgumentException("Invalid category Id when parsing INFO Record for CATEGORY LIST response.");
        }
        return super.infoRecordReceived(infoRecord);
    }

    public CategoryInfoData getCategoryInfo() {
        return catInfo;
    }

}
