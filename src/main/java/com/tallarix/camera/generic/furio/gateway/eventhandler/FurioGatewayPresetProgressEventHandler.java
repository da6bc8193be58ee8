/*
 * Turns a preset progress camera-model event into one PRESETPROGRESS Furio event for the target
 * preset and forwards it through the gateway. handleEventData receives the target preset ID,
 * session and argument map, formats any durations it finds and sends the event.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for preset progress events sent from the embedded camera model to the Furio gateway.
 */
public class FurioGatewayPresetProgressEventHandler extends FurioGatewayPresetMoveCopyEventHandler {
	
	
	/**
	 * Instantiates a new furio gateway preset progress event handler.
	 */
	public FurioGatewayPresetProgressEventHandler () {
		super("PRESETPROGRESS");
	}
	
	@Override
	protected boolean handleEventData(int tgtId, ISessionId sessionId, Map<String, Object> args, GenericFurioGatewayInterface gwDevice) {
		String tgtPresetIdString = Integer.toString(tgtId);
		FurioEvent furioEvent;
		
		furioEvent = new FurioEvent(sessionId, "PRESETPROGRESS", tgtPresetIdString);
		HashMap<String,String> evArgs = new HashMap<>();
		Object durationObj = args.get("duration");
		// Only a Float value is used, so a missing key or a value of another numeric type leaves
		// TOTALDURATION out without error.
		if (durationObj != null && durationObj instanceof Float) {
			evArgs.put( "TOTALDURATION", FurioParsingTools.durationToString( ((Float) durationObj).floatValue()));
		}
		durationObj = args.get("durationRemaining");
		if (durationObj != null && durationObj instanceof Float) {
			evArgs.put( "REMAININGDURATION", FurioParsingTools.durationToString( ((Float) durationObj).floatValue()));
		}
		// The record is added even when neither duration was present, so the event still carries a
		// record keyed by the preset ID.
		furioEvent.addInfoRecord(tgtPresetIdString, evArgs);
		gwDevice.onFurioEvent(furioEvent);
		
		// Missing durations are not treated as a failure.
		return true;
	}	

}
