/*
 * Applies a new damping value to a named axis through the axis manager, tagged with the calling
 * session's id. The context is set to the axis name before the call, so error replies name the
 * axis too. Gateway exceptions map to protocol error codes: not-an-axis to NOTAXIS, invalid value
 * to BADVALUEARG, and anything else to UNEXPECTED.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayNotAxisException;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetDampingCommand;

/**
 * Handles the Set-Damping command
 * 
 * Must be matched with SetDampingCommand command object
 */
public class SetDampingCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command,
			FurioSession session, GenericFurioGatewayInterface gwDevice) {
		SetDampingCommand axCommand = (SetDampingCommand) command;
		String axisName = axCommand.getAxisName();
		
		command.setContext(axisName);
		
		// No range check happens here. BADVALUEARG comes only from an invalid-value exception
		// thrown by setAxisDamping.
		int newDamping = axCommand.getDamping();

		try {
			gwDevice.getAxisManager().setAxisDamping(axisName, newDamping, session.getSessionId());
		} catch (FurioGatewayException e) {
			if (e instanceof FurioGatewayNotAxisException) {
				command.setErrorCode("NOTAXIS");
			} else if(e instanceof FurioGatewayInvalidValueException) {
				command.setErrorCode("BADVALUEARG");
			} else {
				command.setErrorCode("UNEXPECTED");
			}
		}
	}
}
