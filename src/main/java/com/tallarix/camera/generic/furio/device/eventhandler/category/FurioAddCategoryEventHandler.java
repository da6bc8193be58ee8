/*
 * Parses the OK context of an add-category event into a category id and, if the id is valid, hands
 * it and the event to the preset manager; an invalid id is only logged as a warning.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.category;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioAddCategoryEventHandler implements IFurioEventHandler {

	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		Integer catId = FurioParsingTools.catIdFromWire(event.getOkContext());
		if (FurioParsingTools.isValidCatId(catId)) {
			model.getPresetManager().onFurioAddCategoryEvent(catId, event);
		}
		else {
			model.getLogger().warn("Received " + event.getType() + " event with invalid category id " + catId);
		}
		// True is returned even when the id was rejected and nothing reached the model.
		return true;
	}

}
