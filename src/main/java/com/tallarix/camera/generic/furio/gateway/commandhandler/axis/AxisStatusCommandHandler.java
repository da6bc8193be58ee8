/*
 * Answers an axis status query. The lower-cased axis name selects a status map from the axis
 * manager. If polling is on, the inquiry parameter is refreshed from the camera model. The current
 * position read from the device is then added to the map under MTRPOS. The map becomes an info
 * record keyed by the axis name, and the context is set so a status line follows. A gateway
 * exception or a null map sets NOTAXIS.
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
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisStatusCommand;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the AXISSTATUS command
 * 
 * Must be matched with AxisStatusCommand command object
 */
public class AxisStatusCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,
			GenericFurioGatewayInterface gwDevice) {

		Map<String, String> axisStatus = null;
		AxisStatusCommand statusCommand = (AxisStatusCommand) command;
		// Lower-casing lets the name match the lower-case pan and tilt checks below. The same
		// lower-case name is used for the lookups and as the record key.
		String axisName = statusCommand.getAxisName().toLowerCase();

		try {
			axisStatus = gwDevice.getAxisManager().getAxisStatus(axisName);
			String oidStr = gwDevice.getAxisManager().getInqOid(axisName);
			String realOidStr = gwDevice.getAxisManager().getRealOid(axisName);
			
			// A poll time of zero or less skips the refresh. Otherwise the request waits up to
			// pollMillis. A timeout is only logged, and the handler goes on to read the current
			// parameter value.
			int pollMillis = gwDevice.getPollOnStatus();
			if(pollMillis > 0) {
				ArrayList<String> oidList = new ArrayList<String>(1);
				oidList.add(oidStr);
				ICameraModelRequest request = new CameraInquiryRequest(oidList, session.getSessionId());
				gwDevice.sendRequestToCameraModel(request, pollMillis);
				if(!request.getResponse().isComplete() || !request.getResponse().isSuccess()) {
					// timeout
					gwDevice.getLogger().info("Time out waiting for data from camera model for axis status data for axis " + axisName);
				}
			}
			
			// Only the real OID is read here. The inquiry OID appears only in the refresh request
			// and in the error message below.
			Object paramVal = gwDevice.getDevice().locateParam(realOidStr).getValue(0);
			if(paramVal == null) {
				gwDevice.getLogger().error("Unable to locate parameter data for oid " + oidStr + " for axis " + axisName);
			} else {
				// Pan and tilt hold a Float, written as an angle string. Every other axis holds an
				// Integer, written as a plain number.
				if(axisName.equals("pan") || axisName.equals("tilt")) {
					// Add the angles to the axis status
					float regDeg = ((Float)paramVal).floatValue();
					axisStatus.put("MTRPOS", FurioParsingTools.angleToString(regDeg));
				} else {
					axisStatus.put("MTRPOS", Integer.toString(((Integer)paramVal).intValue()));
				}
			}
			
		} catch (FurioGatewayException e) {
			gwDevice.getLogger().exception(e, " requesting inquiry OID for axis " + axisName);
			command.setErrorCode("NOTAXIS");
		}

		if (axisStatus == null) {
			command.setErrorCode("NOTAXIS");
		} else {
			command.addInfoRecord(axisName, axisStatus);
		}
		
		// Set context to axis name so the status line is added
		command.setContext(axisName);

	}

}
