/*
 * Contract for handling one event against the model, returning whether it was handled.
 */
package com.tallarix.camera.generic.furio.device.eventhandler;

import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public interface IFurioEventHandler {
	boolean handleEvent(FurioEvent event, FurioModel model);
}
