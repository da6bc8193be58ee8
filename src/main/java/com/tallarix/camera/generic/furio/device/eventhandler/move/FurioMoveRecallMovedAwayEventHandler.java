/*
 * Tells the preset manager that the camera has moved away from a recalled move, identified by the
 * preset id in the OK context; unlike the other move handlers, no recall type is passed.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.move;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioMoveRecallMovedAwayEventHandler implements IFurioEventHandler {

	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		Integer moveId = FurioParsingTools.presetIdFromWire(event.getOkContext());
		if (FurioParsingTools.isValidPresetId(moveId)) {
			model.getPresetManager().onFurioMoveMovedAwayEvent(moveId);
		}
		else {
			// The warning calls the value a preset id, although it is handed on as a move id.
			model.getLogger().warn("Received " + event.getType() + " event with invalid preset id " + moveId);
		}
		return true;
	}

}
