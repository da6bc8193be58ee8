/*
 * Converts a camera-model event that carries a String message into a Furio ERROR event and hands
 * it to the gateway. The event holds the configured CODE, an escaped DESCRIPTION and, when
 * configured, MUSTRECONNECT=YES. Data that is not a String is logged and the method returns false.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;

public class FurioGatewayErrorEventHandler implements IFurioGatewayEventHandler {

	/**
	 * When true, every error emitted tells clients to reconnect; the registry sets this for
	 * BANKREFRESH.
	 */
	private final boolean requestReconnect;
	private final String errorCode;

	public FurioGatewayErrorEventHandler(boolean requestReconnect, String errorCode) {
		this.requestReconnect = requestReconnect;
		this.errorCode = errorCode;
	}

	@Override
	public boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice) {
		FurioEvent furioEvent = null;
		Object eventData = event.getEventData();
		if (eventData != null && eventData instanceof String) {
			String errMessage = (String)eventData;
			// The event has no object id, and its record is added without one.
			furioEvent = new FurioEvent(event.getSessionId(), "ERROR", null);
			HashMap<String,String> infoArgs = new HashMap<>();
			infoArgs.put("CODE", errorCode);
			if (requestReconnect) {
				infoArgs.put("MUSTRECONNECT", "YES");
			}
			infoArgs.put("DESCRIPTION", FurioParsingTools.Escape(errMessage));
			furioEvent.addInfoRecord(infoArgs);
			gwDevice.onFurioEvent(furioEvent);
			return true;
		}
		gwDevice.getLogger().error("Unable to read preset ID from event data for camera model event "+event.getEventType());
		return false;
	}
}
