/*
 * Represents CATEGORY DELETE with a category ID and an optional FORCE flag, built either directly
 * for sending or from received arguments. Parsing uses Integer.parseInt rather than the shared ID
 * parser, so any integer text is accepted and non-numeric text becomes a bad-ID error. A parsed ID
 * is also stored as the command context. The wire form appends the ID and, only when force is set,
 * the literal FORCE.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class CategoryDeleteCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY DELETE";
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    public int catId = -1;
    public boolean force = false;

    private static final int CAT_ID_INDEX = 0;
    private static final int FORCE_INDEX = 1;

    public CategoryDeleteCommand(int catId, boolean force) {
        super(null,null);
        this.catId = catId;
        this.force = force;
    }

    public CategoryDeleteCommand(FurioSession session, String[] args) {
        super(session,args);
        if (args.length > CAT_ID_INDEX) {
            try {
                Integer id = Integer.parseInt(args[CAT_ID_INDEX]);
                catId = id;
                // The context is set only after parseInt succeeds, so a non-numeric ID leaves it
                // untouched by this constructor.
                setContext(Integer.toString(catId));
                if (args.length > FORCE_INDEX) {
                    String forceString = FurioParsingTools.convertCommandPartFromWire(args[FORCE_INDEX]);
                    // A second argument that does not convert to FORCE is ignored rather than
                    // reported, and force stays false; args {"7"} give catId 7 and force false.
                    if (forceString.equals("FORCE")) {
                        force = true;
                    }
                }
            } catch (NumberFormatException e) {
                setErrorCode(FurioCategoryErrorCodes.ERR_CAT_BADCATEGORYIDARG);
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
        if (force) sb.append(" ").append("FORCE");
        return sb;
    }

    public int getCatId() {
        return  catId;
    }

    public boolean isForceSet() {
        return force;
    }
}
