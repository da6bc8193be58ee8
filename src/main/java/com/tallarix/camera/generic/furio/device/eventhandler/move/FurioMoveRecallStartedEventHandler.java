/*
 * Reports a started move recall to the preset manager with the move id from the OK context, the
 * recall type this instance was built with, and the DURATION info record; an invalid id only
 * produces a warning.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.move;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.device.model.RecallType;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioMoveRecallStartedEventHandler implements IFurioEventHandler {

	private final RecallType recallType;
	
	public FurioMoveRecallStartedEventHandler(RecallType recallType) {
		super();
		this.recallType = recallType;
	}

	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		Integer moveId = FurioParsingTools.presetIdFromWire(event.getOkContext());
		if (FurioParsingTools.isValidPresetId(moveId)) {
			// Unlike the progress handler, a missing duration does not block the update.
			Float duration = event.getFloatFromInfoRecords("DURATION");
			if (duration == null) duration = -1f; // a missing duration is passed on as -1
			model.getPresetManager().onFurioMoveStartedEvent(moveId, recallType, duration);
		}
		else {
			model.getLogger().warn("Received " + event.getType() + " event with invalid or missing move id ");
		}
		// True is returned whether or not the preset manager was told.
		return true;
	}

}
