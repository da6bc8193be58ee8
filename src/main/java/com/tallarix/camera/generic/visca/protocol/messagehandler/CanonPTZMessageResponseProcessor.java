/*
 * Singleton registry of response processors for this camera family, keyed by OID string. It builds
 * on the base map from ViscaMessageResponseProcessor and adds parameter-specific decoders. The one
 * instance is created lazily under the class lock, and its constructor fills the map once.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

/**
 * <p>Title: CanonPTZMessageResponseProcessor</p>

 * <p>Description: Canon PTZ message handler implementation
 * Parses responses from Canon PTZ cameras.</p>
 *
 */
public class CanonPTZMessageResponseProcessor extends ViscaMessageResponseProcessor {

	private static CanonPTZMessageResponseProcessor single;
	
	/**
	 * Synchronized so that concurrent first callers still create only one instance.
	 */
	public static synchronized CanonPTZMessageResponseProcessor getMessageProcessor() {
		if (single == null) {
			single = new CanonPTZMessageResponseProcessor();
		}
		return single;
	}
	
	private CanonPTZMessageResponseProcessor() {
		populateMap();
	}
	
	@Override
	protected void populateMap() {
		// Base entries are registered before the camera-specific ones below.
		super.populateMap();
		
		addToMap("camera.version", new CanonPTZVersionMessageResponseProcessor());
		addToMap("camera.flicker.on",new ViscaFullByteMessageResponseProcessor(1));
		// Pan/tilt decoder built with 5 and 4, unlike the 4 and 4 used by the other families'
		// maps.
		addToMap("ptzjoystick.pos.pantilt",new ViscaPanTiltPositionMessageResponseProcessor(5,4));
		addToMap("paintbox.nd_filter",new ViscaHalfByteMessageResponseProcessor(1));
		addToMap("ptzjoystick.dzoom.on",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("ptzjoystick.teleconvert.on", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.tally.on",new ViscaFullByteMessageResponseProcessor(1));
	}
}
