/*
 * Singleton registry for this camera family. It starts from the base map, adds processors for
 * version, firmware text, mounting, noise reduction, video format, tally, audio, iris and preset
 * motion, and drops three entries. The instance is created lazily under the class lock, and the
 * private constructor fills the map once.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

/**
 * <p>Title: RossPTZ12GMessageResponseProcessor</p>

 * <p>Description: PTZ Driver(12G-SDI) message handler implementation
 * Parses responses from PTZ Driver(12G-SDI) cameras.</p>
 *
 */
public class RossPTZ12GMessageResponseProcessor extends
		ViscaMessageResponseProcessor {
	
	private static RossPTZ12GMessageResponseProcessor single;
	
	/**
	 * Synchronized so that concurrent first callers share one instance.
	 */
	public static synchronized RossPTZ12GMessageResponseProcessor getMessageProcessor() {
		if (single == null) {
			single = new RossPTZ12GMessageResponseProcessor();
		}
		return single;
	}
	
	private RossPTZ12GMessageResponseProcessor() {
		populateMap();
	}
	
	@Override
	protected void populateMap() {
		super.populateMap();
		
		addToMap("camera.version", new RossPTZ12GVersionMessageResponseProcessor());
		// Firmware text decoded as 8 ASCII bytes, kept separate from the numeric version string.
		addToMap("camera.firmware", new ViscaAsciiMessageResponseProcessor(8));
		addToMap("camera.mountmode",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.invert.horz",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.invert.vert",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.speedbyzoom.on",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.noisereduction.3d",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.noisereduction.2d",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.flicker", new ViscaFullByteMessageResponseProcessor(1));
		// Video format read from 2 half-byte units.
		addToMap("video.format", new ViscaHalfByteMessageResponseProcessor(2));
		addToMap("camera.tally.on",new ViscaFullByteMessageResponseProcessor(1));
		// Both tally keys use plain one-byte decoders, so camera.tally.on is not derived from
		// camera.tally here.
		addToMap("camera.tally",new ViscaFullByteMessageResponseProcessor(1));

		addToMap("ptzjoystick.pos.pantilt",new ViscaPanTiltPositionMessageResponseProcessor(4,4));
		addToMap("ptzjoystick.focus.smart_af",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("ptzjoystick.dzoom.limit",new ViscaFullByteMessageResponseProcessor(1));
		
		// These removals run after super.populateMap, so any base entries for these keys are
		// dropped from this map.
		removeFromMap("camera.joystick.invert.horizontal");
		removeFromMap("camera.joystick.invert.vertical");
		
		removeFromMap("camera.preset.active");
		
		addToMap("audio.enable", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("audio.input.type", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("audio.volume", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("audio.delay.enable", new ViscaFullByteMessageResponseProcessor(1));
		// Delay time read from 3 half-byte units.
		addToMap("audio.delay.time", new ViscaHalfByteMessageResponseProcessor(3));
		addToMap("audio.encode", new ViscaFullByteMessageResponseProcessor(1));

		// Iris uses the remapping subclass so that wire 0x0f reads as 0; it passes data length 2
		// and extra start offset 2 to the half-byte parent.
		addToMap("paintbox.iris.control",new PTZ12GIrisMessageResponseProcessor(2,2));
		addToMap("camera.preset.motion.sync", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.preset.speed", new ViscaFullByteMessageResponseProcessor(1));
	}
}
