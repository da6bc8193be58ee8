/*
 * Routes an event to the axis manager using the axis named in the event's OK context, lower-cased
 * first; an event with no OK context is reported as handled without touching the model.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.axis;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioAxisEventHandler implements IFurioEventHandler {

    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        String axis = event.getOkContext();
        if (axis != null) {
            // The axis manager's answer becomes this handler's return value.
            return model.getAxisManager().onFurioEventForAxis(axis.toLowerCase(), event);
        }
        else {
            return true;
        }
    }

}
