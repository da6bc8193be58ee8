/*
 * Forwards a preset category change as up to three Furio events for the target preset: a new
 * category from "tgtBankId", a new external ID from "tgtDisplayId", then PRESETMODIFIED. Each of
 * the first two is sent only when its key holds an Integer.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for preset set category events sent from the embedded camera model to the Furio gateway.
 */
public class FurioGatewayPresetSetCategoryEventHandler extends FurioGatewayPresetMoveCopyEventHandler {
	
	
	/**
	 * Instantiates a new furio gateway preset set category event handler.
	 */
	public FurioGatewayPresetSetCategoryEventHandler () {
		super("PRESETSETCATEGORY");
	}
	
	@Override
	protected boolean handleEventData(int tgtId, ISessionId sessionId, Map<String, Object> args, GenericFurioGatewayInterface gwDevice) {
		String tgtPresetIdString = Integer.toString(tgtId);
		Object bankIdObj = args.get( "tgtBankId");
		FurioEvent furioEvent;
		HashMap<String,String> evArgs;
		// The category and external ID checks are independent, so either event can be sent without
		// the other.
		if (bankIdObj != null && bankIdObj instanceof Integer) {
			furioEvent = new FurioEvent(sessionId, "PRESETSETCATEGORY", tgtPresetIdString);
			evArgs = new HashMap<>();
			evArgs.put("NEWCATEGORY", Integer.toString( (Integer)bankIdObj));
			furioEvent.addInfoRecord(tgtPresetIdString, evArgs);
			gwDevice.onFurioEvent(furioEvent);
		}
		Object posIdObj = args.get( "tgtDisplayId");
		if (posIdObj != null && posIdObj instanceof Integer) {
			// This event takes the gateway's own session ID rather than the session that raised
			// the change.
			furioEvent = new FurioEvent(gwDevice.getGatewaySessionId(), "PRESETSETEXTERNALID", tgtPresetIdString);
			evArgs = new HashMap<>();
			evArgs.put("EXTERNALID", Integer.toString( (Integer)posIdObj));
			furioEvent.addInfoRecord(tgtPresetIdString, evArgs);
			gwDevice.onFurioEvent(furioEvent);
		}
		// Sent even when neither key was present, so a change always yields at least this event.
		furioEvent = new FurioEvent(sessionId, "PRESETMODIFIED", tgtPresetIdString);
		gwDevice.onFurioEvent(furioEvent);
		return true;
	}	

}
