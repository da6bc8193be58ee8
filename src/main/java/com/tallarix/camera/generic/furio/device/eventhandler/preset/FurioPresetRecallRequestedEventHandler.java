/*
 * Reports a recall request for a preset. The preset id from the event's OK context is checked and,
 * if valid, passed to the preset manager with the recall type this instance was built with. An
 * invalid id is logged with its raw value.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.device.model.RecallType;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetRecallRequestedEventHandler implements IFurioEventHandler {
    /**
     * Fixed per instance, so one handler class can report different recall types through separate
     * instances.
     */
    private final RecallType recallType;
    
    public FurioPresetRecallRequestedEventHandler(RecallType recallType) {
        this.recallType = recallType;
    }

    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioPresetRequestedEvent(presetId, recallType);
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + presetId );
        }
        return true;
    }
}
