/*
 * Builds one shared handler for robot-model requests. The lazily created instance takes the
 * generic handler map and adds robot-specific handlers under string keys for halt, add-bank,
 * store-or-update-preset and system-info.
 */
package com.tallarix.camera.generic.furio.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.request.handlers.GenericCameraModelRequestHandler;
import com.tallarix.camera.generic.device.model.request.handlers.HaltRequestHandler;
import com.tallarix.camera.generic.device.model.request.handlers.StorePresetRequestHandler;

/**
 * Singleton class to process the Robot specific command requests received from the client.
 * 
 *
 */
public class RobotModelRequestHandler extends GenericCameraModelRequestHandler {
	private static RobotModelRequestHandler handler;
	
	/**
	 * Synchronized so that two threads calling at the same time cannot each create their own
	 * instance.
	 */
	static synchronized public RobotModelRequestHandler getInstance() {
		if (handler == null) {
			handler = new RobotModelRequestHandler();
		}
		return handler;
	}

	@Override
	protected void populateMap() {
		// Runs first so that the generic entries are in the map before the robot-specific ones are
		// added.
		super.populateMap();
		addToMap("HALT_PRESET", new HaltRequestHandler());
		addToMap("ADD_BANK", new RobotModelAddBankRequestHandler());
		addToMap("STORE_OR_UPDATE_PRESET", new StorePresetRequestHandler());
		addToMap("SYSTEM_INFO", new SystemInfoRequestHandler());
	}
	
	public static GenericCameraModelRequestHandler getRequestHandler() {
		return getInstance();
	}
}
