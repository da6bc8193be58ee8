/*
 * Forwards an external-id preset event to the preset manager together with an external id. That id
 * is read from the event's info records only for the set-external-id event type, and an invalid
 * preset id is logged and dropped.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetExternalIdEventHandler implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        // The preset manager receives -1 for every event type other than PRESETSETEXTERNALID.
        Integer externalId = -1;
        // if using SetExternalId the external id will be returned in the info records
        if (event.getType().equalsIgnoreCase("PRESETSETEXTERNALID")) {
            // Reached only when the type matches PRESETSETEXTERNALID ignoring case; the looked-up
            // value replaces -1 with no null check.
            externalId = event.getIntegerFromInfoRecords("EXTERNALID");
        }
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioPresetExternalIdEvent(presetId, event, externalId );
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + presetId );
        }
        return true;
    }
}
