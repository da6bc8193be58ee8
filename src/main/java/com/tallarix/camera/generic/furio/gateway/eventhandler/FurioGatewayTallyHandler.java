/*
 * Maps camera tally state changes to ONAIR or OFFAIR Furio events that carry no session and no
 * preset ID. Event data must be an Integer; anything else is logged as an error and reported as a
 * failure.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

/**
 * Forwards camera tally changes as Furio on-air and off-air events.
 */
public class FurioGatewayTallyHandler implements IFurioGatewayEventHandler {

	@Override
	public boolean handleEvent(ICameraModelEvent cameraEvent, GenericFurioGatewayInterface gwDevice) {
		Object eventData = cameraEvent.getEventData();
		FurioEvent furioEvent = null;
		// A null or non-Integer payload skips sending and returns false.
		if (eventData != null && eventData instanceof Integer) {
			int currentState = ((Integer) eventData).intValue();
			// -- A state of 0 means on-air; any other value is treated as off-air.
			if (currentState == 0) {		// on-air
				// For example, a payload of 0 sends ONAIR, while 1 or -1 sends OFFAIR.
				furioEvent = new FurioEvent(null, "ONAIR", null);
				gwDevice.getLogger().info("Sending ON-AIR event over Furio gateway on tally status change.");
			}
			else {
				furioEvent = new FurioEvent(null, "OFFAIR", null);
				gwDevice.getLogger().info("Sending OFF-AIR event over Furio gateway on tally status change.");
			}
			gwDevice.onFurioEvent(furioEvent);
			return true;
		}
		else {
			gwDevice.getLogger().error("Unable to read event data when handling camera model tally event.");
			return false;
		}
	}

}
