/*
 * Stored camera position for the BRC-X1000, which defines which parameters a shot saves and which
 * ones make up its zoom recall. The base Shot class drives storing and recalling, and getNewShot
 * keeps every copy of a shot this same subclass.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.visca.device.model.Shot;

public class SonyBrcX1000Shot extends Shot {

	public SonyBrcX1000Shot(int posId) {
		super(posId);
	}
	
	/**
	 * Zoom recall covers teleconvert and digital zoom together with the zoom position, so a
	 * recalled zoom value is read under the same magnification state it was stored with.
	 */
	private static final String[] ZOOM_RECALL_PARAMETERS = {
			"ptzjoystick.teleconvert.on",
			"ptzjoystick.dzoom.on",
			"ptzjoystick.pos.zoom" };
	
	private static final String[] SHOT_STORE_PARAMETERS = { 
			"ptzjoystick.pos.pantilt.pan",
			"ptzjoystick.pos.pantilt.tilt",
			"ptzjoystick.teleconvert.on",
			"ptzjoystick.dzoom.on",
			"ptzjoystick.pos.zoom",
			"ptzjoystick.pos.focus",
			"paintbox.iris.control",
			"paintbox.shutter.preset",
			"paintbox.mastergain",
			"paintbox.whitebalance.gain.r",
			"paintbox.whitebalance.gain.b" };

	@Override
	protected String[] getShotZoomParameters() {
		return ZOOM_RECALL_PARAMETERS;
	}

	@Override
	protected String[] getShotStoreParameters() {
		return SHOT_STORE_PARAMETERS;
	}

	@Override
	protected Shot getNewShot(int shotId) {
		return new SonyBrcX1000Shot(shotId);
	}
}
