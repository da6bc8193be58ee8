/*
 * Handles preset copy events by announcing only that the target preset changed. It sends one
 * PRESETMODIFIED event for the target id, with no info record; other map entries are ignored.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.Map;

public class FurioGatewayPresetCopyEventHandler extends FurioGatewayPresetMoveCopyEventHandler {

	public FurioGatewayPresetCopyEventHandler() {
		super("PRESETMODIFIED");
	}

	@Override
	protected boolean handleEventData(int tgtId, ISessionId sessionId, Map<String, Object> args, GenericFurioGatewayInterface gwDevice) {
		String tgtPresetIdString = Integer.toString(tgtId);
		FurioEvent furioEvent = new FurioEvent(sessionId, "PRESETMODIFIED", tgtPresetIdString);
		gwDevice.onFurioEvent(furioEvent);
		return true;
	}

}
