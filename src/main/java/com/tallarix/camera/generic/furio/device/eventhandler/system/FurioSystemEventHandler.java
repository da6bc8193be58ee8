/*
 * Passes each Furio event straight to the model's system manager, with no filtering or state of
 * its own.
 */
package com.tallarix.camera.generic.furio.device.eventhandler.system;

import com.tallarix.camera.generic.furio.device.eventhandler.IFurioEventHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public class FurioSystemEventHandler implements IFurioEventHandler{

    @Override
    public boolean handleEvent(FurioEvent event, FurioModel model) {
        // The returned boolean is the system manager's onFurioEvent result, unchanged.
        return model.getSystemManager().onFurioEvent(event);
    }
}
