/*
 * Parses the OK context of a delete-category event into a category id and, when it is valid,
 * passes it with the event to the preset manager; an invalid id only produces a warning.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.category;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioDeleteCategoryEventHandler implements IFurioEventHandler {

	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		Integer catId = FurioParsingTools.catIdFromWire(event.getOkContext());
		if (FurioParsingTools.isValidCatId(catId)) {
			model.getPresetManager().onFurioDeleteCategoryEvent(catId, event);
		}
		else {
			model.getLogger().warn("Received " + event.getType() + " event with invalid category id " + catId);
		}
		// True is returned for valid and invalid ids alike.
		return true;
	}

}
