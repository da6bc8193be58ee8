/*
 * Maps setting names to VISCA command generators for the Sony BRC-H900 and registers one
 * translator. The lazily created singleton fills its tables in the private constructor,
 * populateMap before populateTranslator, each starting from the superclass version. The paintbox,
 * tally and flicker frequency keys use the same code bytes as the like-named entries in
 * SonyBrcH900InquiryGenerator, so changing a code here without changing the matching inquiry
 * splits writing a setting from reading it back.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class SonyBrcH900CommandGenerator extends ViscaCommandGenerator {
	
	public static final byte CAM_MAX_PAN_VEL = 0x18;
	public static final byte CAM_MAX_TILT_VEL = 0x18;
	public static final int CAM_PAN_POS_HALFBYTES = 5;
	public static final int CAM_TILT_POS_HALFBYTES = 4;
	/**
	 * Nine half-bytes in total: five for pan plus four for tilt.
	 */
	public static final int CAM_PANTILT_POS_HALFBYTES = CAM_PAN_POS_HALFBYTES+CAM_TILT_POS_HALFBYTES;
	/**
	 * Position moves reuse the maximum pan velocity (0x18) for pan and pass 0x00 for tilt.
	 */
	public static final byte CAM_PAN_POS_VEL = CAM_MAX_PAN_VEL;
	public static final byte CAM_TILT_POS_VEL = 0x00;
	
	protected static final int DETAIL_LEVEL_ARG_OFFSET = 2;
	
	private static SonyBrcH900CommandGenerator single;
	
	/**
	 * Sixteen presets, the value returned by getMaxPresets for this model.
	 */
	private static final int MAX_PRESETS=16;

	
	public static synchronized SonyBrcH900CommandGenerator getCommandGenerator() {
		if (single == null)
			single = new SonyBrcH900CommandGenerator();
		return single;
	}
	
	private SonyBrcH900CommandGenerator() { populateMap(); populateTranslator(); }
	

	protected int getMaxPresets() { return MAX_PRESETS; }

	protected void populateMap() {
		super.populateMap();
		
		addToMap("camera.flicker.freq", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x74, 1));
		
		addToMap("ptzjoystick.vel.pantilt", new ViscaPanTiltVelCommandGenerator(CAM_MAX_PAN_VEL, CAM_MAX_TILT_VEL));
		addToMap("ptzjoystick.pos.pantilt", new ViscaPanTiltPosCommandGenerator((byte)0x02, CAM_PAN_POS_VEL, CAM_TILT_POS_VEL, CAM_PAN_POS_HALFBYTES, CAM_TILT_POS_HALFBYTES));

        addToMap("camera.tally.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x0A, 2));

        addToMap("paintbox.color.detail.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x68, 1));  
        addToMap("paintbox.color.detail.level", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x69, 2));
        addToMap("paintbox.color.detail.sat", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x6b, 2));
        // Phase alone passes the inherited COMMAND_7E0X_LONG_6_ARG_LENGTH and the true flag, while
        // the other 7E01 entries here pass 1 or 2.
        addToMap("paintbox.color.detail.phase", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x4d, COMMAND_7E0X_LONG_6_ARG_LENGTH, true));  
        addToMap("paintbox.color.detail.width", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x6c, 2));
        addToMap("paintbox.detail.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x60, 1));
        // Detail level, colour level and colour phase use the non-7E01 half-byte family with
        // integers 2, 3 and 2; their inquiries use the Std04 family with the same code bytes.
        addToMap("paintbox.detail.level", new ViscaStdHalfByteArgCommandGenerator((byte)0x42, DETAIL_LEVEL_ARG_OFFSET));
        addToMap("paintbox.detail.frequency", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x61, 2));
        addToMap("paintbox.detail.crisp", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x62, 2));
        addToMap("paintbox.detail.hvratio", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x63, 2));
        addToMap("paintbox.detail.knee", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x67, 2));
        addToMap("paintbox.detail.limiter.w", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x64, 2));
        addToMap("paintbox.detail.limiter.b", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x65, 2));
        addToMap("paintbox.gamma.mode", new ViscaStd04CommandGenerator((byte)0x5b));
        addToMap("paintbox.gamma.total", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x71, 2));
        addToMap("paintbox.gamma.m_black", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x72, 2));
        addToMap("paintbox.bars.on", new ViscaStd04CommandGenerator((byte)0x7D));
        
        addToMap("paintbox.color.offset", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x2E, 1, true));
        addToMap("paintbox.color.matrix", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x3D, 1));
        addToMap("paintbox.color.level", new ViscaStdHalfByteArgCommandGenerator(((byte)0x49), 3));
        addToMap("paintbox.color.phase", new ViscaStdHalfByteArgCommandGenerator(((byte)0x4F), 2));
	}
	
	protected void populateTranslator() {
		super.populateTranslator();
		// On the command side, flicker goes through a dedicated translator, while the inquiry
		// generator maps the same key to a fixed pair of commands.
		addToTranslator("camera.flicker", new ViscaFlickerTranslator());	
	}

}
