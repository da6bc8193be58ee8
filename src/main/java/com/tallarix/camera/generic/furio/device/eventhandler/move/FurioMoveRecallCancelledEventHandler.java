/*
 * Reports a cancelled move recall to the preset manager, using the move id parsed from the OK
 * context and the recall type fixed when this handler was built; an invalid id is only logged.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.move;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.device.model.RecallType;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioMoveRecallCancelledEventHandler implements IFurioEventHandler {

	/**
	 * Set once in the constructor, so every cancellation this instance reports carries the same
	 * recall type.
	 */
	private final RecallType recallType;
	
	public FurioMoveRecallCancelledEventHandler(RecallType recallType) {
		super();
		this.recallType = recallType;
	}

	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		// The move id goes through the preset id parser and check, so move ids follow the same
		// rules as preset ids.
		Integer moveId = FurioParsingTools.presetIdFromWire(event.getOkContext());
		if (FurioParsingTools.isValidPresetId(moveId)) {
			model.getPresetManager().onFurioMoveCancelledEvent(moveId, recallType);
		}
		else {
			model.getLogger().warn("Received " + event.getType() + " event with invalid move id " + moveId);
		}
		return true;
	}

}
