/*
 * Builds inquiry messages for one camera model on top of the shared VISCA inquiry set, as a single
 * lazily created instance reached through getInquiryGenerator. The constructor loads the parent's
 * entries and then registers this model's entries for pan-tilt speed, tally, iris, shutter, gain,
 * exposure, spotlight, white balance, ND filter, black levels, colour bars and detail. Many
 * command bytes are SonyFr7ProtocolAdapter constants that SonyFr7CommandGenerator also uses for
 * the matching set commands, so changing one there changes both the command and its inquiry.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.SonyFr7ProtocolAdapter;

public class SonyFr7InquiryGenerator extends ViscaInquiryGenerator {

    // singleton
	private static SonyFr7InquiryGenerator single = null;
	
	public synchronized static SonyFr7InquiryGenerator getInquiryGenerator() {
		if (SonyFr7InquiryGenerator.single == null) {
			SonyFr7InquiryGenerator.single = new SonyFr7InquiryGenerator();
		}
		return SonyFr7InquiryGenerator.single;
	}
	
    private SonyFr7InquiryGenerator() {
		super();
		populateMap();
		populateTranslator();
	}
	
    protected void populateMap() {
    	// The parent's entries are loaded first, so every entry below is registered after them.
    	super.populateMap();
		
    	// override pantilt speed inquiries
		addToMap("camera.pantilt.speed.mode", new ViscaStd06InquiryGenerator(SonyFr7ProtocolAdapter.CAM_PANTILT_SPEED_MODE_CMDBYTE)); 
		addToMap("camera.pantilt.speed.step", new ViscaStd06InquiryGenerator(SonyFr7ProtocolAdapter.CAM_PANTILT_SPEED_STEP_CMDBYTE)); 		
		addToMap("camera.tally.on", new ViscaStd7E01InquiryGenerator((byte) 0x0a));
		addToMap("camera.tally.green.on", new ViscaStd7E04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_GREEN_TALLY_7E_CMDBYTE));
    	addToMap("paintbox.iris.auto_on", new ViscaStd05InquiryGenerator(SonyFr7ProtocolAdapter.CAM_IRIS_AUTO_05_CMDBYTE));
    	addToMap("paintbox.shutter.mode", new ViscaStd05InquiryGenerator(SonyFr7ProtocolAdapter.CAM_SHUTTER_AUTO_05_CMDBYTE));
    	addToMap("paintbox.mastergain.auto_on", new ViscaStd7E01InquiryGenerator(SonyFr7ProtocolAdapter.CAM_AGC_7E01_CMDBYTE));
    	addToMap("paintbox.autoexposure.level", new ViscaStd04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_AE_LEVEL_CMDBYTE));
    	addToMap("paintbox.spotlight.on", new ViscaStd04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_SPOTLIGHT_04_CMDBYTE));
    	// These two entries and the colour slider send a complete fixed message taken from the
    	// adapter, rather than a template plus a command byte. Their whole byte layout is
    	// therefore defined in the adapter.
    	addToMap("paintbox.whitebalance.gain.r", new ViscaFixedCommandGenerator(SonyFr7ProtocolAdapter.CAM_RGAIN_INQUIRY_MSGBYTES));
    	addToMap("paintbox.whitebalance.gain.b", new ViscaFixedCommandGenerator(SonyFr7ProtocolAdapter.CAM_BGAIN_INQUIRY_MSGBYTES));
		
    	addToMap("paintbox.whitebalance.color.slider", new ViscaFixedCommandGenerator(SonyFr7ProtocolAdapter.CAM_TEMP_INQUIRY_MSGBYTES));
    	addToMap("paintbox.nd_filter", new ViscaStd7E04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_VAR_CMDBYTE));
    	addToMap("paintbox.nd_filter.mode", new ViscaStd7E04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_MODE_CMDBYTE));
    	addToMap("paintbox.nd_filter.on", new ViscaStd7E04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_CLEAR_CMDBYTE));
    	addToMap("paintbox.nd_filter.auto_on", new ViscaStd7E04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_AUTO_CMDBYTE));
    	addToMap("paintbox.nd_filter.preset", new ViscaStd7E01InquiryGenerator(SonyFr7ProtocolAdapter.CAM_ND_FILTER_PRESET_CMDBYTE));
    	 
    	// Master black is read with a one-byte 05-form inquiry, while its set command uses a
    	// separate adapter prefix. Red and blue use the 7E04 form with the same constant for both
    	// reading and setting.
    	addToMap("paintbox.black.master_black", new ViscaStd05InquiryGenerator(SonyFr7ProtocolAdapter.CAM_MASTER_PED_DIRECT_CMDBYTE));
    	addToMap("paintbox.black.r", new ViscaStd7E04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_RED_PED_DIRECT_CMDBYTE));
    	addToMap("paintbox.black.b", new ViscaStd7E04InquiryGenerator(SonyFr7ProtocolAdapter.CAM_BLUE_PED_DIRECT_CMDBYTE));
    	
    	addToMap("paintbox.bars.on", new ViscaStd04InquiryGenerator((byte) 0x7d)); 
    	
    	// override detail on
    	addToMap("paintbox.detail.on", new ViscaStd7E01InquiryGenerator((byte) 0x60));
		// override detail level
    	addToMap("paintbox.detail.level",new ViscaStd04InquiryGenerator((byte) 0x42));
    }

}
