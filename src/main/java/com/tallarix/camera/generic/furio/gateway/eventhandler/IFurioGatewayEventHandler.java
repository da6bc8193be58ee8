package com.tallarix.camera.generic.furio.gateway.eventhandler;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;

/**
 * Generic interface for an event handler used in the generic furio gateway device for handling some PTZ control model events
 * that are received from the unit under control.
 */
public interface IFurioGatewayEventHandler {
	
	/**
	 * Handles the given camera model event by issuing the matching Furio events through the gateway.
	 *
	 * @param event the camera model event.
	 * @param gwDevice the furio gateway device
	 * @return true if the event is successfully handled
	 */
	boolean handleEvent(ICameraModelEvent event, GenericFurioGatewayInterface gwDevice);
}
