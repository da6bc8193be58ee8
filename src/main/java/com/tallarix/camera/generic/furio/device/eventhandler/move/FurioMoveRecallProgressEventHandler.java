/*
 * Forwards recall progress to the preset manager: the move id comes from the OK context, and the
 * total and remaining durations come from the TOTALDURATION and REMAININGDURATION info records. A
 * valid id with both durations present is needed; otherwise only a warning is logged.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.move;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioMoveRecallProgressEventHandler implements IFurioEventHandler {

	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		Integer moveId = FurioParsingTools.presetIdFromWire(event.getOkContext());
		if (FurioParsingTools.isValidPresetId(moveId)) {
			Float totalDuration = event.getFloatFromInfoRecords("TOTALDURATION");
			Float remainDuration = event.getFloatFromInfoRecords("REMAININGDURATION");
			// Both durations must be present; with only one of them the update is dropped rather
			// than partly applied.
			if ((totalDuration != null) && (remainDuration != null)) {
				model.getPresetManager().onFurioMoveProgressEvent(moveId, totalDuration, remainDuration);
			}
			else {
				model.getLogger().warn("Received " + event.getType() + " event with invalid or missing duration ");
			}
		}
		else {
			model.getLogger().warn("Received " + event.getType() + " event with invalid or missing preset id ");
		}
		// True is returned even when the update was dropped by either check.
		return true;
	}

}
