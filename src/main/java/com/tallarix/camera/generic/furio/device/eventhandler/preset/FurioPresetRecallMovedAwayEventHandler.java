/*
 * Forwards a moved-away event to the preset manager as the bare preset id parsed from the OK
 * context. No event or recall type is attached, and an invalid id is logged instead.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetRecallMovedAwayEventHandler implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioPresetMovedAwayEvent(presetId);
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + presetId );
        }
        // True on both branches, including the warning path.
        return true;
    }
}
