package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

import java.util.HashMap;

/**
 * Forwards PTZ control changes as Furio slaving enable events.
 */
public class FurioGatewayPtzControlEnableEventHandler implements IFurioGatewayEventHandler {

	private static final String FURIO_EVENT_TYPE = "SLAVINGENABLE";		// PTZ take control event type.

	@Override
	public boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice) {
		// -- We simply return a Furio event sent by the session that now has control.
		FurioEvent furioEvent = null;
		ISessionId newSessionId = event.getSessionId();
		// -- An invalid session ID is reported as a NULL session in the event.
		ISessionId evtSessionId = newSessionId;
		// The original session ID is kept for the gateway's active PTZ session; only the outgoing
		// event gets null.
		if (gwDevice.getDevice().getSessionIdManager().isInvalidSessionId(newSessionId)) {
			evtSessionId = null;
		}
		// -- In any case, we update the gateway's active PTZ session ID to the session ID provided in the event.
		gwDevice.setActivePtzSession(newSessionId);
		// The event has no target ID, and a null session marks that no valid session holds
		// control.
		furioEvent = new FurioEvent(evtSessionId, FURIO_EVENT_TYPE, null);
		// -- Append the session name when the session is valid.
		if (evtSessionId != null) {
			String sessionName = gwDevice.getNameForSession(evtSessionId);
			if (sessionName == null || sessionName.isEmpty()) {
				// A placeholder is used so the NAME argument is never empty.
				sessionName = "NONAME";
			}
			HashMap<String,String> infoArgs = new HashMap<>();
			infoArgs.put("NAME", sessionName);
			furioEvent.addInfoRecord(infoArgs);
		}
		gwDevice.onFurioEvent(furioEvent);

		return true;
	}

}
