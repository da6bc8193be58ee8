/*
 * Handles preset clone events once the base class has extracted the target id. It emits
 * PRESETCLONE for the target preset, with a SOURCE record holding the Integer presetid taken from
 * the event map.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;
import java.util.Map;

public class FurioGatewayPresetCloneEventHandler extends FurioGatewayPresetMoveCopyEventHandler {

	public FurioGatewayPresetCloneEventHandler() {
		super("PRESETCLONE");
	}

	@Override
	protected boolean handleEventData(int tgtId, ISessionId sessionId, Map<String, Object> args, GenericFurioGatewayInterface gwDevice) {
		String tgtPresetIdString = Integer.toString(tgtId);
		Object srcPresetIdObj = args.get("presetid");
		// If presetid is absent or not an Integer, no event is sent but true is still returned, so
		// the caller treats the event as handled.
		if (srcPresetIdObj != null && srcPresetIdObj instanceof Integer) {
			Integer srcPresetId = (Integer)srcPresetIdObj;
			FurioEvent furioEvent = new FurioEvent(sessionId, "PRESETCLONE", tgtPresetIdString);
			HashMap<String,String> evArgs = new HashMap<String,String>();
			evArgs.put("SOURCE", Integer.toString(srcPresetId));
			furioEvent.addInfoRecord(tgtPresetIdString, evArgs);
			gwDevice.onFurioEvent(furioEvent);
		}
		return true;
	}

}
