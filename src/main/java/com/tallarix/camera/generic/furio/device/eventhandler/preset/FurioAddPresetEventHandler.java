/*
 * Reads the preset id from an add-preset event's OK context. If the id validates, it hands the id
 * and the full event to the model's preset manager; otherwise it logs a warning.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioAddPresetEventHandler implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioAddPresetEvent(presetId, event);
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + presetId );
        }
        // True is returned on every path, so the result never tells the caller whether the id was
        // rejected.
        return true;
    }
}
