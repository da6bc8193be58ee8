/*
 * Inverts a named axis through the axis manager for the calling session. The context is set to the
 * axis name before the call, so the status line carries it whether or not the call fails. A
 * not-an-axis exception maps to NOTAXIS, and every other gateway exception maps to UNEXPECTED.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayNotAxisException;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand;

/**
 * Handles the INVERT command
 * 
 * Must be matched with an AxisCommand command object
 */
public class InvertCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,
			GenericFurioGatewayInterface gwDevice) {
		AxisCommand axCommand = (AxisCommand) command;
		String axisName = axCommand.getAxisName();
		
		command.setContext(axisName);
		
		try {
			gwDevice.getAxisManager().invertAxis(axisName, session.getSessionId());
		} catch (FurioGatewayException e) {
			// Only the subtype decides the error code. Nothing is logged, and the exception's
			// message is not passed on.
			if(e instanceof FurioGatewayNotAxisException) {
				command.setErrorCode("NOTAXIS");
			} else {
				command.setErrorCode("UNEXPECTED");
			}
		}

	}

}
