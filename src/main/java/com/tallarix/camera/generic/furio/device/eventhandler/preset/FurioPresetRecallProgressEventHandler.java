/*
 * Turns a recall-progress event into a progress update once the preset id from the OK context
 * validates. Total and remaining duration floats are read from the info records and forwarded only
 * when both are present. Either failure is logged as a warning and nothing is forwarded.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetRecallProgressEventHandler implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        if (FurioParsingTools.isValidPresetId(presetId)) {
            Float totalDuration = event.getFloatFromInfoRecords("TOTALDURATION");
            Float remainDuration = event.getFloatFromInfoRecords("REMAININGDURATION");
            // Example: TOTALDURATION 10.0 with REMAININGDURATION 4.0 forwards (id, 10.0, 4.0); if
            // either lookup returns null the call is skipped.
            if (totalDuration != null && remainDuration != null) {
                model.getPresetManager().onFurioPresetProgressEvent(presetId, totalDuration, remainDuration);
            } else {
                model.getLogger().warn("Received " + event.getType() + " event with invalid or missing duration ");
            }    
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid or missing preset id ");
        }
        return true;
    }
}
