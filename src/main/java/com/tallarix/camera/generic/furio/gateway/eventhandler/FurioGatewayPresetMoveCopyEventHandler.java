/*
 * Base for preset events whose map data names a target preset under tgtPresetId. handleEvent
 * checks the map and the target, then delegates to handleEventData, whose result becomes the
 * handler's result. The inherited presetid lookup is not used.
 */
package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;

import java.util.Map;

public abstract class FurioGatewayPresetMoveCopyEventHandler extends FurioGatewayPresetEventHandler {

	public FurioGatewayPresetMoveCopyEventHandler(String furioEventType) {
		super(furioEventType);
	}

	/**
	 * Receives the unboxed target id together with the raw map, so subclasses can read further
	 * keys such as presetid.
	 */
	protected abstract boolean handleEventData(int tgtId, ISessionId sessionId, Map<String, Object> args, GenericFurioGatewayInterface gwDevice);

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice) {
		Object eventData = event.getEventData();
		if (eventData != null && eventData instanceof Map) {
			Map<String,Object> args = (Map<String,Object>)eventData;
			// A target that is not an Integer throws ClassCastException out of this method. Only a
			// missing target or data that is not a map is logged and yields false.
			Integer tgtId = (Integer)args.get("tgtPresetId");
			if (tgtId != null) {
				return handleEventData(tgtId, event.getSessionId(), args, gwDevice);
			}
		}
		gwDevice.getLogger().error("Unable to read target preset ID from event data for camera model event "+event.getEventType());
		return false;
	}

}
