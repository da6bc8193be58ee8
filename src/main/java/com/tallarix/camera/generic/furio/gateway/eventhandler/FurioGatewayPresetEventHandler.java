/*
 * Reads a preset id, either directly from Integer event data or from the presetid entry of map
 * data, and emits a Furio event of the configured type that names that id. On failure it logs and
 * returns false.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.Map;

public class FurioGatewayPresetEventHandler implements IFurioGatewayEventHandler {

	private final String furioEventType;

	public FurioGatewayPresetEventHandler(String furioEventType) {
		this.furioEventType = furioEventType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice) {
		FurioEvent furioEvent = null;
		Object eventData = event.getEventData();
		Integer presetId = null;
		try {
			// Any other data leaves presetId null, so Integer.toString fails while unboxing with a
			// NullPointerException, which is caught below. A presetid that is not an Integer fails
			// the same way through ClassCastException.
			if (eventData instanceof Integer) {
				presetId = (Integer)eventData;
			}
			else if (eventData instanceof Map) {
				presetId = (Integer)(((Map<String,Object>)eventData).get("presetid"));
			}
			furioEvent = new FurioEvent(event.getSessionId(), furioEventType, Integer.toString(presetId));
			gwDevice.onFurioEvent(furioEvent);
			return true;
		}
		catch (NullPointerException | ClassCastException e) {
			gwDevice.getLogger().error("Unable to read preset ID from event data for camera model event "+event.getEventType());
		}
		return false;
	}

	/**
	 * Lets subclasses reuse the configured Furio type.
	 */
	protected String getEventType() {
		return furioEventType;
	};

}
