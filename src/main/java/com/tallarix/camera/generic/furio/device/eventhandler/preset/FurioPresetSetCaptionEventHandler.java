/*
 * Forwards a caption change to the preset manager. The preset id comes from the OK context and the
 * new caption from the CAPTION info record, and both go on with the full event when the id
 * validates.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.preset;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioPresetSetCaptionEventHandler  implements IFurioEventHandler {
    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        Integer presetId = FurioParsingTools.presetIdFromWire(event.getOkContext());
        // Looked up before the id check and passed on unchecked, so the preset manager gets
        // whatever the lookup returns.
        String newCaption = event.getStringFromInfoRecords("CAPTION");
        if (FurioParsingTools.isValidPresetId(presetId)) {
            model.getPresetManager().onFurioPresetSetCaptionEvent(presetId, event, newCaption);
        } else {
            model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + presetId );
        }
        return true;
    }
}
