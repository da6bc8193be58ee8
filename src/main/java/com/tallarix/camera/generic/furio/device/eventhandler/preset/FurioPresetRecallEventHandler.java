package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

/**
 * Handles the ok response to a preset recall and passes the recalled preset id to the model's
 * preset manager.
 */
public class FurioPresetRecallEventHandler implements IFurioEventHandler {

    @Override
    public boolean handleEvent(FurioEvent furioEvent, FurioModel furioModel) {
        // The ok response for a recall command contains the preset id so that we know
        // which preset was recalled.
        Integer presetId = FurioParsingTools.presetIdFromWire(furioEvent.getOkContext());
        // Only an id that passes isValidPresetId reaches the preset manager; anything else is logged
        // and dropped.
        if (FurioParsingTools.isValidPresetId(presetId)) {
            furioModel.getPresetManager().onFurioPresetRecallEvent(presetId, furioEvent);
        } else {
            furioModel.getLogger().warn("Received " + furioEvent.getType()
                    + " event with invalid preset id " + presetId);
        }
        // Returns true even when the preset id is invalid, so the event counts as handled after
        // the warning is logged.
        return true;
    }
}
