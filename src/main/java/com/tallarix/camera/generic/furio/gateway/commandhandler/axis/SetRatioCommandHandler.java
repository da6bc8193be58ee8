/*
 * Applies a new ratio to a named axis through the axis manager, tagged with the calling session's
 * id. The context is set to the axis name before the call, so the reply names the axis whether or
 * not it fails. Gateway exceptions map to protocol error codes: not-an-axis to NOTAXIS, invalid
 * value to BADVALUEARG, and anything else to UNEXPECTED.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayNotAxisException;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SetRatioCommand;

/**
 * Handles the Set-Ratio command
 * 
 * Must be matched with SetRatioCommand command object
 */
public class SetRatioCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command,
			FurioSession session, GenericFurioGatewayInterface gwDevice) {
		SetRatioCommand axCommand = (SetRatioCommand) command;
		String axisName = axCommand.getAxisName();
		
		command.setContext(axisName);
		
		// The ratio is not range-checked here. BADVALUEARG comes only from an invalid-value
		// exception thrown by setAxisRatio.
		int newRatio = axCommand.getRatio();

		try {
			gwDevice.getAxisManager().setAxisRatio(axisName, newRatio, session.getSessionId());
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
