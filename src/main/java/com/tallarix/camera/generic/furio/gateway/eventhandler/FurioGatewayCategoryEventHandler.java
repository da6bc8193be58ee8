/*
 * Turns a camera-model category event whose data is an Integer bank id into a Furio event of a
 * configured type, with the bank id as text, and passes it to the gateway. Any other data is
 * logged as an error and reported as unhandled by returning false.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioGatewayCategoryEventHandler implements IFurioGatewayEventHandler {

	/**
	 * The Furio event type to emit, such as CATEGORYADD. Subclasses read it through getEventType.
	 */
	private final String furioEventType;

	public FurioGatewayCategoryEventHandler(String furioEventType) {
		this.furioEventType = furioEventType;
	}

	@Override
	public boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice) {
		FurioEvent furioEvent = null;
		Object eventData = event.getEventData();
		if (eventData != null && eventData instanceof Integer) {
			int bankId = (int)eventData;
			furioEvent = new FurioEvent(event.getSessionId(), furioEventType, Integer.toString(bankId));
			gwDevice.onFurioEvent(furioEvent);
			return true;
		}
		gwDevice.getLogger().error("Unable to read bank ID from event data for camera model event "+event.getEventType());
		return false;
	}

	protected String getEventType() {
		return furioEventType;
	}
}
