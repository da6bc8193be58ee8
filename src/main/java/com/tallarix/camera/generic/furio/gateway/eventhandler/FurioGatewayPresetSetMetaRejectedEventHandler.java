package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for rejected preset set meta events, which are forwarded to the Furio gateway as
 * external ID, duration and modification events for the preset.
 */
public class FurioGatewayPresetSetMetaRejectedEventHandler extends FurioGatewayPresetEventHandler {
	
	/**
	 * Instantiates a new furio gateway preset set meta rejected event handler.
	 */
	public FurioGatewayPresetSetMetaRejectedEventHandler() {
		// The handler passes no event type to the base class, since every event it sends names its
		// own type.
		super(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleEvent(ICameraModelEvent event,  GenericFurioGatewayInterface gwDevice) {
		// -- Massage the event data and transform it into proper item data recognized by Furio.
		FurioEvent furioEvent = null;
		Object eventData = event.getEventData();
		// Non-map data or a missing or non-Integer presetid sends nothing, yet the method still
		// returns true.
		if (eventData != null && eventData instanceof Map) {
			Map<String,Object> args = (Map<String,Object>) eventData;
			// All events here go out under the gateway session rather than the session that raised
			// the rejected change.
			ISessionId gwSessionId = gwDevice.getGatewaySessionId();
			Object presetIdObj = args.get("presetid");
			if (presetIdObj != null && presetIdObj instanceof Integer) {
				String presetIdString = Integer.toString((Integer)presetIdObj);
				Object displayIdArg = args.get("shotid");
				if (displayIdArg != null && displayIdArg instanceof Integer) {
					furioEvent = new FurioEvent(gwSessionId, "PRESETSETEXTERNALID", presetIdString);
					HashMap<String,String> evArgs = new HashMap<>();
					evArgs.put( "EXTERNALID", Integer.toString( (Integer)displayIdArg));
					furioEvent.addInfoRecord(presetIdString, evArgs);
					gwDevice.onFurioEvent(furioEvent);
				}
				Object durationArg = args.get("duration");
				if (durationArg != null && durationArg instanceof Float) {
					furioEvent = new FurioEvent(gwSessionId, "PRESETSETDURATION", presetIdString);
					HashMap<String,String> evArgs = new HashMap<>();
					// Duration is formatted with one decimal place, unlike the progress handler,
					// which uses durationToString.
					evArgs.put( "DURATION", FurioParsingTools.doubleToString( ((Float)durationArg).doubleValue(), 1));
					furioEvent.addInfoRecord(presetIdString, evArgs);
					gwDevice.onFurioEvent(furioEvent);
				}
				// -- Send modification event.
				furioEvent = new FurioEvent(gwSessionId, "PRESETMODIFIED", presetIdString);
				gwDevice.onFurioEvent(furioEvent);
			}
		}
		
		return true;
	}

}
