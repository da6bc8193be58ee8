/*
 * Forwards a preset caption change as two Furio events: first the caption event under the
 * configured event type, then PRESETMODIFIED for the same preset. Both events use the camera
 * event's session. Event data must be a map holding an Integer under "presetid"; otherwise nothing
 * is sent, an error is logged and false is returned.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for preset set caption events sent from the embedded camera model to the Furio gateway.
 */
public class FurioGatewayPresetSetCaptionEventHandler extends FurioGatewayPresetEventHandler {
	
	/**
	 * Instantiates a new furio gateway preset set caption event handler.
	 *
	 * @param furioEventType the furio event type
	 */
	public FurioGatewayPresetSetCaptionEventHandler(String furioEventType) {
		super(furioEventType);
	}

	@Override
	public boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice) {
		FurioEvent furioEvent = null;
		boolean status = true;
		
		Object eventData = event.getEventData();
		if (eventData != null && eventData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String,Object> args = (Map<String,Object>) eventData;
			// The cast assumes an Integer, so a value of another type raises ClassCastException
			// instead of reaching the error branch below.
			Integer presetId = (Integer) args.get("presetid");
			if (presetId != null) {
				String presetIdString = Integer.toString(presetId.intValue());
				furioEvent = new FurioEvent(event.getSessionId(), getEventType(), presetIdString);
				Map<String,String> eventArgs = new HashMap<>();
				String caption  = (String) args.get("name");
				// A null or empty caption still sends the event, but without a CAPTION info
				// record.
				if (!FurioParsingTools.isNullOrEmpty(caption)) {
					eventArgs.put( "CAPTION", FurioParsingTools.Escape(caption));
					furioEvent.addInfoRecord(presetIdString, eventArgs);
				}
				gwDevice.onFurioEvent(furioEvent);
				
				// Sent after the caption event so that receivers see the new caption before the
				// modification notice.
				furioEvent = new FurioEvent(event.getSessionId(), "PRESETMODIFIED", presetIdString);
				gwDevice.onFurioEvent(furioEvent);
			}
			else {
				gwDevice.getLogger().error("Unable to read preset ID from event data for camera model event " + event.getEventType());
				status = false;
			}
		}
		else {
			// Non-map or null event data produces the same log message as a missing preset ID.
			gwDevice.getLogger().error("Unable to read preset ID from event data for camera model event " + event.getEventType());
			status = false;
		}
		
		return status;
	}

}
