/*
 * Forwards a duration change. The preset id from the OK context and a float from the DURATION info
 * record go to the preset manager with the full event when the id validates, and an invalid id is
 * logged.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetSetDurationEventHandler implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        // Unlike the recall-start handler, no -1 default is applied; the value is passed as read.
        Float newDuration = event.getFloatFromInfoRecords("DURATION");
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioPresetSetDurationEvent(presetId, event, newDuration);
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + presetId );
        }
        return true;
    }
}
