/*
 * When the event type is SLAVINGENABLE, stores the event's context as the axis manager's head
 * active session id; an event of any other type is logged as an error and leaves the model
 * unchanged.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.axis;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class SlavingEnableEventHandler implements IFurioEventHandler {
	
	public static final String EVENT_TYPE = "SLAVINGENABLE";
	
	boolean handled = false; // stays true once an event of EVENT_TYPE has been handled
	
	@Override
	public boolean handleEvent(FurioEvent event, FurioModel model) {
		if(event.getType().equals(EVENT_TYPE)) {
			String newActiveSessionId = event.getContext();
			model.getAxisManager().setHeadActiveSessionId(newActiveSessionId);
			this.handled = true;
		}
		else {
			model.getLogger().error("SlavingEnableEventHandler called for event of type " + event.getType());
		}

		// Because handled is never reset, an event of another type that follows a SLAVINGENABLE
		// event on the same instance still returns true.
		return handled;
	}

}
