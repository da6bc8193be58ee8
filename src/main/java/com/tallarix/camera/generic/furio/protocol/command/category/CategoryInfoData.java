/*
 * Reads one INFO record into an immutable pair: the category ID parsed from the record's context
 * and the value stored under the CAPTION key. isValid lets the command handlers reject records
 * whose ID fails isValidCatId.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

public class CategoryInfoData {
    private final int catId;
    private final String caption;

    public CategoryInfoData(InfoRecord catData) {
        catId = FurioParsingTools.catIdFromWire(catData.getContext());
        caption = catData.getStringValue("CAPTION");
    }

    public boolean isValid() {
        return FurioParsingTools.isValidCatId(catId);
    }

    public int getCatId() {
        return catId;
    }

    public String getCaption() { return caption; }
}
