/*
 * Handles a bank rename whose event data is a map holding an Integer bankid and an optional String
 * name. It emits a CATEGORYSETCAPTION event that carries the escaped caption only when a name is
 * present. It then always emits a CATEGORYMODIFIED event for the same bank.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;
import java.util.Map;

public class FurioGatewayCategorySetCaptionEventHandler extends FurioGatewayCategoryEventHandler {

	public FurioGatewayCategorySetCaptionEventHandler() {
		super("CATEGORYSETCAPTION");
	}

	@Override
	public boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice) {
		FurioEvent furioEvent = null;
		Object eventData = event.getEventData();
		if (eventData != null && eventData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> args = (Map<String, Object>)eventData;
			// A bankid of another type throws ClassCastException out of this method. Only a
			// missing bankid, or data that is not a map, reaches the logged false return.
			Integer bankId = (Integer)args.get("bankid");
			if (bankId != null) {
				String bankIdString = Integer.toString(bankId);
				furioEvent = new FurioEvent(event.getSessionId(), getEventType(), bankIdString);
				Map<String,String> eventArgs = new HashMap<>();
				String caption = (String)args.get("name");
				if (!FurioParsingTools.isNullOrEmpty(caption)) {
					eventArgs.put("CAPTION", FurioParsingTools.Escape(caption));
					// With a null or empty name the CATEGORYSETCAPTION event is still sent, just
					// without an info record.
					furioEvent.addInfoRecord(bankIdString, eventArgs);
				}
				gwDevice.onFurioEvent(furioEvent);
				// Sent second, for the same bank: bankid 3 yields CATEGORYSETCAPTION 3 and then
				// CATEGORYMODIFIED 3.
				furioEvent = new FurioEvent(event.getSessionId(), "CATEGORYMODIFIED", bankIdString);
				gwDevice.onFurioEvent(furioEvent);
				return true;
			}
		}
		gwDevice.getLogger().error("Unable to read bank ID from event data for camera model event "+event.getEventType());
		return false;
	}

}
