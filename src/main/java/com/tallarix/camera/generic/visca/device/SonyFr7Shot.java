/*
 * Defines an FR7 preset shot. The exposure and white balance recall lists are empty, and the only
 * non-empty list holds the four position OIDs for pan, tilt, zoom and focus. getNewShot builds
 * another FR7 shot, so new shots report the same lists.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.visca.device.model.Shot;

public class SonyFr7Shot extends Shot {

	public SonyFr7Shot(int posId) {
		super(posId);
	}

	private static final String[] EXPOSURE_RECALL_PARAMETERS = new String[] {
	};
	private static final String[] WB_RECALL_PARAMETERS = new String[] {
	};
	private static final String[] SHOT_STORE_PARAMETERS = new String[] {
		"ptzjoystick.pos.pantilt.pan",
		"ptzjoystick.pos.pantilt.tilt",
		"ptzjoystick.pos.zoom",
		"ptzjoystick.pos.focus"
	};

	@Override
	protected String[] getShotExposureParameters() {
		return EXPOSURE_RECALL_PARAMETERS;
	}

	@Override
	protected String[] getShotWbParameters() {
		return WB_RECALL_PARAMETERS;
	}

	@Override
	protected String[] getShotStoreParameters() {
		return SHOT_STORE_PARAMETERS;
	}

	@Override
	protected Shot getNewShot(int shotId) {
		return new SonyFr7Shot(shotId);
	}
}
