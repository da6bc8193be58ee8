/*
 * Answers a system-info query by copying the gateway configuration's info map into a single info
 * record with no record id. It never sets the command context or an error code.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.system;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioConfiguration;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class SystemInfoCommandHandler  implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		FurioConfiguration config = gwDevice.getDeviceConfiguration();
		if (config != null) {
			command.addInfoRecord(null, config.getInfoMap());
		}
		// Without a configuration no info record is added
	}

}
