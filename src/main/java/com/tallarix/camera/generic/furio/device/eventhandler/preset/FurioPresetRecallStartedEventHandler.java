/*
 * Reports the start of a preset recall with the preset id from the OK context, this instance's
 * recall type and a duration from the DURATION info record. A missing duration becomes -1 rather
 * than blocking the call, while an invalid preset id is logged and nothing is forwarded.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.device.model.RecallType;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetRecallStartedEventHandler implements IFurioEventHandler {
    private final RecallType recallType;

    public FurioPresetRecallStartedEventHandler(RecallType recallType) {
        this.recallType = recallType;
    }

    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        if (FurioParsingTools.isValidPresetId(presetId)) {
            // Read only once the id validates. For example, a record of 3.5 forwards 3.5, and a
            // null lookup forwards -1.
            Float duration = event.getFloatFromInfoRecords("DURATION");
            if (duration == null) {
                //If no duration info record is present we will set it to -1 denoting its absence
                duration = -1f;
            }
            model.getPresetManager().onFurioPresetStartedEvent(presetId, recallType, duration);
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid or missing preset id ");
        }
        return true;
    }
}
