/*
 * Reports a session's numeric id and escaped name as one info record. For a get-active request
 * both come from the gateway's active PTZ session, and otherwise from the caller's own session. On
 * both paths the command's context is set to the caller's session context.
 */
package com.tallarix.camera.generic.furio.gateway.commandhandler.system;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.gateway.commandhandler.IFurioCommandHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SessionInfoCommand;
import com.tallarix.camera.generic.utils.GenericSessionIdManager;

import java.util.HashMap;
import java.util.Map;

public class SessionInfoCommandHandler implements IFurioCommandHandler {

	/**
	 * The manager's invalid id cached as an int, compared against below to decide whether a real
	 * id was found.
	 */
	private static final int INVALID_SESSION_ID = GenericSessionIdManager.INVALID_SESSION_ID.intValue();

	@Override
	public void handleFurioCommand(FurioCommand command, FurioSession session, GenericFurioGatewayInterface gwDevice) {
		SessionInfoCommand infoCmd = (SessionInfoCommand)command;
		int sessionId = INVALID_SESSION_ID;
		String sessionName = null;
		if (infoCmd.isGetActiveRequest()) {
			ISessionId sessionIdObj = gwDevice.getActivePtzSession();
			// With no active PTZ session the id stays invalid and the name stays null, so the
			// reply is record "*" with NAME=NONAME.
			if (sessionIdObj != null) {
				sessionId = sessionIdObj.intValue();
				sessionName = gwDevice.getNameForSession(sessionIdObj);
			}
		}
		else {
			sessionId = session.getSessionId().intValue();
			sessionName = session.getSessionName();
		}
		if (sessionName == null || sessionName.isEmpty()) {
			sessionName = "NONAME";
		}
		Map<String,String> infoArgs = new HashMap<>();
		infoArgs.put("NAME", FurioParsingTools.Escape(sessionName));
		// An invalid id is sent as record id "*", and a valid id such as 7 is sent as "7".
		infoCmd.addInfoRecord(sessionId != INVALID_SESSION_ID ? Integer.toString(sessionId) : "*", infoArgs);
		infoCmd.setContext(session.getContext());
	}

}
