/*
 * Answers a status query with one info record describing the device's last recalled preset, read
 * from the shot.lastrecalled.id and shot.lastrecalled.hasmoved parameters. A valid id yields
 * LASTPRESETRECALLED and, if the camera has moved since the recall, MOVEDSINCERECALL. Otherwise,
 * or when a read fails, the record carries the NOTHINGRECALLED flag.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.system;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.gear.param.OIDUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A small class to send back the last recalled preset
 */
public class LastRecalledStatusCommandHandler implements IFurioCommandHandler {

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		Map<String,String> args = new HashMap<>(3);

		try {
			// A missing parameter or a value of another type shows up as a NullPointerException or
			// ClassCastException, which the catch below logs before setting NOTHINGRECALLED.
			Integer lastRecalledIdVal = (Integer)gwDevice.getDevice().getParam(OIDUtils.getFrom("shot.lastrecalled.id")).getValue(0);
			if (FurioParsingTools.isValidPresetId(lastRecalledIdVal)) {
				args.put("LASTPRESETRECALLED", Integer.toString(lastRecalledIdVal));
				// Read only once the id is valid. A hasmoved value other than the MOVED constant
				// adds nothing, so the key is absent rather than set to false.
				Integer lastRecalledHasMovedVal = (Integer)gwDevice.getDevice().getParam(OIDUtils.getFrom("shot.lastrecalled.hasmoved")).getValue(0);
				if (lastRecalledHasMovedVal.equals(GenericProtocolAdapter.LASTRECALLED_HASMOVED_MOVED)) {
					args.put("MOVEDSINCERECALL", FurioParsingTools.booleanToString(true));
				}
			}
			else {
				// The key is present with a null value, so the flag's presence alone carries the
				// meaning.
				args.put("NOTHINGRECALLED", null);
			}
		}
		catch (NullPointerException | ClassCastException e) {
			gwDevice.getLogger().exception(e, "handling "+command.getCommandName()+" through Furio Gateway");
			args.put("NOTHINGRECALLED", null);
		}
		command.addInfoRecord(null, args);
	}

}
