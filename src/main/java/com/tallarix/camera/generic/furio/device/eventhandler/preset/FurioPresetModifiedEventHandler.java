/*
 * Passes a preset-modified event with its parsed preset id to the preset manager when the id
 * validates. An invalid id is dropped silently, since no else branch logs it.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetModifiedEventHandler implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioPresetModifiedEvent(presetId, event);
        }
        // Returns true whether or not the event was forwarded.
        return true;
    }
}
