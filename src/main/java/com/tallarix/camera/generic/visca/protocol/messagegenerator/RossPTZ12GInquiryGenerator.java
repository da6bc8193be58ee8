/*
 * Builds the table of VISCA inquiry generators for the Ross PTZ12G, keyed by setting names such as
 * "audio.volume". A single lazily created instance fills the table once, in its private
 * constructor, by calling populateMap. That method runs the superclass version first and then adds
 * and removes keys. Most entries wrap one code byte in a Std04 or Std7E01 inquiry generator, and
 * the rest wrap one of the complete frames declared here in a fixed generator.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class RossPTZ12GInquiryGenerator extends ViscaInquiryGenerator {

	public static final byte[] CAM_SPEED_BY_ZOOM_INQ_MSGBYTES = {(byte)0x81, (byte)0x09, (byte)0x06, (byte)0x1F, (byte)0x01, (byte)0xFF };
	/**
	 * The tally on and tally colour frames are identical except for the byte just before the 0xFF
	 * terminator, which is 0x00 in one and 0x01 in the other.
	 */
	public static final byte[] TALLY_ON_INQ_MSGBYTES = {(byte)0x81, (byte)0x09, (byte)0x7E, (byte)0x01, (byte)0x0A, (byte)0x00, (byte)0xFF };
	public static final byte[] TALLY_COLOUR_INQ_MSGBYTES = {(byte)0x81, (byte)0x09, (byte)0x7E, (byte)0x01, (byte)0x0A, (byte)0x01, (byte)0xFF };
    /**
     * This frame has five bytes, while the others here have six or seven, so it is only usable
     * through a generator that takes a whole frame.
     */
    public static final byte[] FIRMWARE_VERSION_INQ_MSGBYTES = {(byte)0x81, (byte)0x09, (byte)0x7E, (byte)0xCF, (byte)0xFF};
    private static final byte[] CAM_MOTION_SYNC_INQ_MSGBYTES = {(byte)0x81, (byte)0x09, (byte)0x04, (byte)0x38, (byte)0x05, (byte)0xFF };
    private static final byte[] CAM_PRESET_SPEED_INQ_MSGBYTES = {(byte)0x81, (byte)0x09, (byte)0x04, (byte)0x75, (byte)0x32, (byte)0xFF };
	
	private static RossPTZ12GInquiryGenerator single;
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized RossPTZ12GInquiryGenerator getInquiryGenerator() {
		if (single == null)
			single = new RossPTZ12GInquiryGenerator();
		return single;
	}
		
	/**
	 * Only populateMap runs here; unlike the Sony generators in this package, there is no
	 * populateTranslator call.
	 */
	private RossPTZ12GInquiryGenerator() { populateMap(); }

	protected void populateMap() {
		// Runs first, so every add and remove below is applied on top of the base table.
		super.populateMap();

		addToMap("camera.invert.horz", new ViscaStd04InquiryGenerator((byte)0x61));
		addToMap("camera.mountmode", new ViscaStd04InquiryGenerator((byte)0x67));
		addToMap("camera.speedbyzoom.on", new ViscaFixedInquiryGenerator(CAM_SPEED_BY_ZOOM_INQ_MSGBYTES));
		addToMap("camera.flicker", new ViscaStd04InquiryGenerator((byte)0x3C));
		addToMap("camera.noisereduction.2d", new ViscaStd04InquiryGenerator((byte)0x53));
		addToMap("camera.noisereduction.3d", new ViscaStd04InquiryGenerator((byte)0x54));
		addToMap("camera.firmware", new ViscaFixedInquiryGenerator(FIRMWARE_VERSION_INQ_MSGBYTES));
		addToMap("ptzjoystick.focus.smart_af", new ViscaStd7E01InquiryGenerator((byte)0x01));
		addToMap("ptzjoystick.dzoom.limit",  new ViscaStd04InquiryGenerator((byte)0x26));
		addToMap("camera.tally.on", new ViscaFixedInquiryGenerator(TALLY_ON_INQ_MSGBYTES));
		addToMap("camera.tally", new ViscaFixedInquiryGenerator(TALLY_COLOUR_INQ_MSGBYTES));
		removeFromMap("camera.joystick.invert.horizontal");
		removeFromMap("camera.joystick.invert.vertical");

		// Audio and preset motion inquiries
		addToMap("audio.enable", new ViscaStd04InquiryGenerator((byte)0x68));
		addToMap("audio.input.type", new ViscaStd04InquiryGenerator((byte)0x6B));
		addToMap("audio.volume", new ViscaStd04InquiryGenerator((byte)0x6E));
		addToMap("audio.delay.enable", new ViscaStd04InquiryGenerator((byte)0x6F));
		addToMap("audio.delay.time", new ViscaStd04InquiryGenerator((byte)0x6A));
		addToMap("audio.encode", new ViscaStd04InquiryGenerator((byte)0x6D));
		// The two preset motion frames are private, so they can be reached only through these map
		// entries and not as public constants.
		addToMap("camera.preset.motion.sync", new ViscaFixedInquiryGenerator(CAM_MOTION_SYNC_INQ_MSGBYTES));
		addToMap("camera.preset.speed", new ViscaFixedInquiryGenerator(CAM_PRESET_SPEED_INQ_MSGBYTES));
	}

}
