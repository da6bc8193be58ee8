/*
 * Answers an axis list query by turning each per-axis map from the axis manager into one info
 * record on the command. Each map's CONTEXT entry is removed and used as the record's key, so it
 * does not appear among the record's fields. The context is left null, so no status line is added.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.axis;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles the AXISLIST command
 * 
 * Must be matched with AxisListCommand command object
 */
public class AxisListCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session,
			GenericFurioGatewayInterface gwDevice) {
		List<Map<String,String>> axisList = gwDevice.getAxisManager().getAxisList();
		Iterator<Map<String,String>> iter = axisList.iterator();
		while(iter.hasNext()) {
			Map<String,String> infoMap = iter.next();
			// The remove acts on the map returned by getAxisList itself. A map that has no CONTEXT
			// entry produces a record keyed by null.
			String context = infoMap.remove("CONTEXT");
			command.addInfoRecord(context, infoMap);
		}
		// Set context to null so the status line is not added
		command.setContext(null);
	}

}
