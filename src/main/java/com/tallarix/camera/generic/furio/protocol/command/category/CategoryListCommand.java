/*
 * Collects every INFO record returned for CATEGORY LIST into a list of CategoryInfoData, in
 * arrival order. Neither constructor reads arguments, and the class adds no argument handling of
 * its own. A record with an invalid category ID throws IllegalArgumentException before the base
 * handler sees it, and entries already collected stay in the list.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.LinkedList;
import java.util.List;

/**
 * Return a list of the currently defined category IDs and their captions.
 */
public class CategoryListCommand extends FurioCommand {
    public static final String CMD_NAME = "CATEGORY LIST";
    public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
    /**
     * getCatList hands out this same list, so callers see later additions and can change its
     * contents.
     */
    private List<CategoryInfoData> catList = new LinkedList<>();

    public CategoryListCommand() {
        super(null,null);
    }

    public CategoryListCommand(FurioSession session, String[] args) {
        super(null, args);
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
    public boolean infoRecordReceived(InfoRecord infoRecord) throws IllegalArgumentException {
        CategoryInfoData catData = new CategoryInfoData(infoRecord);
        if (catData.isValid()) {
            catList.add(catData);
        } else {
            throw new IllegalArgumentException("Invalid category Id when parsing INFO Record for CATEGORY LIST response.");
        }
        return super.infoRecordReceived(infoRecord);
    }

    public List<CategoryInfoData> getCatList() {
        return catList;
    }

}
