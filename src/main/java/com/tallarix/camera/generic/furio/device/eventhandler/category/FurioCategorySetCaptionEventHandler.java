/*
 * Parses the category id from the OK context and reads the new caption from the CAPTION info
 * record, then gives both, with the event, to the preset manager if the id is valid; otherwise
 * only a warning is logged.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.category;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioCategorySetCaptionEventHandler implements IFurioEventHandler {

	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		Integer catId = FurioParsingTools.catIdFromWire(event.getOkContext());
		// The caption is read before the id check but is only used when the id passes.
		String newCaption = event.getStringFromInfoRecords("CAPTION");
		if (FurioParsingTools.isValidCatId(catId)) {
			model.getPresetManager().onFurioCategorySetCaptionEvent(catId, newCaption, event);
		}
		else {
			model.getLogger().warn("Received " + event.getType() + " event with invalid category id " + catId);
		}
		return true;
	}

}
