/*
 * Applies a new dynamic ratio to a named axis through the axis manager, tagged with the calling
 * session's id. The context is set to the axis name first, so every reply, failed or not, refers
 * to that axis. Gateway exceptions map to protocol error codes: not-an-axis to NOTAXIS, invalid
 * value to BADVALUEARG, and any other subtype to UNEXPECTED.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayNotAxisException;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisSetDynamicRatioCommand;

/**
 * Handles the Set-Dynamic-Ratio command
 * 
 * Must be matched with AxisSetDynamicRatioCommand command object
 */
public class SetDynamicRatioCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command,
			FurioSession session, GenericFurioGatewayInterface gwDevice) {
		AxisSetDynamicRatioCommand axCommand = (AxisSetDynamicRatioCommand) command;
		String axisName = axCommand.getAxisName();
		
		command.setContext(axisName);
		
		// The value is passed on unchecked. BADVALUEARG comes only from an invalid-value exception
		// thrown by setAxisDynamicRatio.
		int newRatio = axCommand.getDynamicRatio();

		try {
			gwDevice.getAxisManager().setAxisDynamicRatio(axisName, newRatio, session.getSessionId());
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
