/*
 * Answers an axis info query for one named axis. It takes the axis's info map from the gateway's
 * axis manager and, if polling is on, asks the camera model to refresh the inquiry parameter. It
 * then reads the current positions from the device parameters and adds them to the map. The map is
 * attached to the command as an info record keyed by the axis name, with the context set to that
 * name. A gateway exception or an empty map becomes the NOTAXIS error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.CameraInquiryRequest;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisInfoCommand;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the AXISINFO command
 * 
 * Must be matched with AxisInfoCommand command object
 */
public class AxisInfoCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,
			GenericFurioGatewayInterface gwDevice) {

		Map<String, String> axisInfo = null;
		// The command must be an AxisInfoCommand, or this cast throws ClassCastException before
		// any error code can be set.
		AxisInfoCommand infoCommand = (AxisInfoCommand) command;
		String axisName = infoCommand.getAxisName();

		try {
			axisInfo = gwDevice.getAxisManager().getAxisInfo(axisName);
			// Two OIDs are used. The value at the inquiry OID becomes MOTORPOSITION and the value
			// at the real OID becomes POSITION. The two may be the same string.
			String oidStr = gwDevice.getAxisManager().getInqOid(axisName);
			String realOidStr = gwDevice.getAxisManager().getRealOid(axisName);

			int pollMillis = gwDevice.getPollOnStatus();
			// A poll time of zero or less skips the refresh and uses whatever values the
			// parameters already hold. Otherwise the request waits up to pollMillis. A timeout or
			// failed response is only logged, so the handler still reads possibly stale values.
			if (pollMillis > 0) {
				ArrayList<String> oidList = new ArrayList<String>(1);
				oidList.add(oidStr);
				ICameraModelRequest request = new CameraInquiryRequest(oidList, session.getSessionId());
				gwDevice.sendRequestToCameraModel(request, pollMillis);
				if (!request.getResponse().isComplete() || !request.getResponse().isSuccess()) {
					// timeout
					gwDevice.getLogger().info(
							"Time out waiting for data from camera model for axis info data for axis " + axisName);
				}
			}

			Object axisVal = gwDevice.getDevice().locateParam(oidStr).getValue(0);
			Object realVal;
			// When both OIDs are equal, the parameter is read once and reused for both fields.
			if (!oidStr.equals(realOidStr)) {
				realVal = gwDevice.getDevice().locateParam(realOidStr).getValue(0);
			} else {
				realVal = axisVal;
			}

			if (axisVal == null || realVal == null) {
				gwDevice.getLogger()
						.error("Unable to locate params for axis " + axisName + " with OIDs " + oidStr + " or "
								+ realOidStr);
			} else {
				// Pan and tilt keep a Float at the real OID, formatted as an angle. All other axes
				// keep Integers. The motor position is cast to Integer for every axis.
				if (axisName.equals("pan")
						|| axisName.equals("tilt")) {
					// Add the angles to the axis info
					float regDeg = ((Float) realVal).floatValue();
					axisInfo.put("POSITION", FurioParsingTools.angleToString(regDeg));
					axisInfo.put("MOTORPOSITION", Integer.toString(((Integer) axisVal).intValue()));
				} else {
					// Add the integer positions to the axis info
					axisInfo.put("POSITION", Integer.toString(((Integer) realVal).intValue()));
					axisInfo.put("MOTORPOSITION", Integer.toString(((Integer) axisVal).intValue()));
				}
			}

		} catch (FurioGatewayException e) {
			gwDevice.getLogger().exception(e, " requesting inquiry OID for axis " + axisName);
			command.setErrorCode("NOTAXIS");
		}

		// Also reached after a caught exception. If the info map was fetched before the failure,
		// it is still added, alongside the NOTAXIS code already set.
		if (axisInfo == null || axisInfo.isEmpty()) {
			command.setErrorCode("NOTAXIS");
		} else {
			command.addInfoRecord(axisName, axisInfo);
		}

		// Set context to axis name so the status line is added
		command.setContext(axisName);

	}

}
