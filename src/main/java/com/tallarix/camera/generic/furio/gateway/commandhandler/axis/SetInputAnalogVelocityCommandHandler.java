/*
 * Sets up velocity control for a named axis from the command's minimum, maximum, initial value and
 * model. This happens only for the session that currently holds PTZ control. Any other session
 * gets NOTMASTER, and the axis manager is never called. Gateway exceptions from initVelControl map
 * to NOTAXIS, BADVALUEARG or UNEXPECTED. The context is always the axis name.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayNotAxisException;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetInputAnalogVelocityCommand;

/**
 * Handles the set input analog velocity command
 * 
 * Must be matched with SetInputAnalogVelocityCommand command object
 */
public class SetInputAnalogVelocityCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command,
			FurioSession session, GenericFurioGatewayInterface gwDevice) {
		SetInputAnalogVelocityCommand axCommand = (SetInputAnalogVelocityCommand) command;
		String axisName = axCommand.getAxisName();
		
		command.setContext(axisName);
		
		// The control check comes before any axis lookup. So an unknown axis sent by a
		// non-controlling session reports NOTMASTER rather than NOTAXIS.
		if (gwDevice.isActivePtzSession(session.getSessionId())) {
			String model = axCommand.getModel();

			try {
				gwDevice.getAxisManager().initVelControl(axisName, axCommand.getMinValue(), axCommand.getMaxValue(), axCommand.getInitValue(), model, session.getSessionId());
			} catch (FurioGatewayException e) {
				if (e instanceof FurioGatewayNotAxisException) {
					command.setErrorCode("NOTAXIS");
				} else if(e instanceof FurioGatewayInvalidValueException) {
					command.setErrorCode("BADVALUEARG");
				} else {
					command.setErrorCode("UNEXPECTED");
				}
			}
		} else {
			command.setErrorCode("NOTMASTER");
		}
	}
}
