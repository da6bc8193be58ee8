/*
 * Applies a batch of axis input values for the session that holds PTZ control. The requested
 * values, keyed by string, are converted by the axis manager into camera model values. A non-empty
 * result is sent as a single PTZ control request. Conversion errors map to NOTINIT, BADVALUEARG,
 * NOTAXIS or UNEXPECTED and stop the send. A non-controlling session gets NOTMASTER, as does a
 * response whose message is Not master. No status line is added in any case.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.FurioGatewayAxisManager;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayAxisNotInitException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayNotAxisException;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingSetInputsCommand;

import java.util.Map;

/**
 * Handles commands that set axis input values.
 * 
 * Must be matched with SlavingSetInputsCommand command object
 */
public class SlavingSetInputsCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		// Set by a conversion failure so that the control request is skipped.
		boolean error = false;
		// Set the command context to null so the status line is not inserted
		command.setContext(null);
		// Control is checked before any conversion, so a non-controlling session never reaches the
		// axis manager.
		if (gwDevice.isActivePtzSession(session.getSessionId())) {
			FurioGatewayAxisManager axisManager = gwDevice.getAxisManager();

			SlavingSetInputsCommand axCommand = (SlavingSetInputsCommand) command;

			Map<String, Number> inValues = axCommand.getRequestedValues();
			Map<String, Object> outValues = null;
			// The whole batch is converted in one call. One bad axis or value fails the batch, and
			// none of the values are sent.
			try {
				outValues = axisManager.convertAxisValues(inValues);
			} catch (FurioGatewayException e) {
				if (e instanceof FurioGatewayAxisNotInitException) {
					axCommand.setErrorCode("NOTINIT");
				} else if (e instanceof FurioGatewayInvalidValueException) {
					axCommand.setErrorCode("BADVALUEARG");
				} else if (e instanceof FurioGatewayNotAxisException) {
					axCommand.setErrorCode("NOTAXIS");
				} else {
					axCommand.setErrorCode("UNEXPECTED");
				}
				error = true;
			}

			// A null or empty conversion result sends nothing and leaves the command without an
			// error code.
			if (!error && outValues != null && outValues.size() > 0) {
				PtzControlRequest request = new PtzControlRequest(outValues, session.getSessionId());
				ICameraModelResponse resp = gwDevice.sendRequestToCameraModel(request);
				if (!resp.isSuccess()) {
					// A session that passed the check above can still be refused by the camera
					// model. That refusal is recognised only by this exact message. Any other
					// failure message gives UNEXPECTED.
					if (resp.getMessage().equals("Not master")) {
						axCommand.setErrorCode("NOTMASTER");
					} else {
						axCommand.setErrorCode("UNEXPECTED");
					}
				}
			}
		} else {
			command.setErrorCode("NOTMASTER");
		}

	}

}
