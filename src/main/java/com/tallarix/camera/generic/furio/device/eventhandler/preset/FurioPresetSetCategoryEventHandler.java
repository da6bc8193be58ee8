/*
 * Forwards a category change. It reads the preset id from the OK context and the new category
 * integer from the NEWCATEGORY info record, then passes both with the event to the preset manager
 * if the id validates.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetSetCategoryEventHandler  implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        // No check is made on this value; only the preset id decides whether the call happens.
        Integer newCategory = event.getIntegerFromInfoRecords("NEWCATEGORY");
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioPresetSetCategoryEvent(presetId, event, newCategory);
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + presetId );
        }
        return true;
    }
    
}
