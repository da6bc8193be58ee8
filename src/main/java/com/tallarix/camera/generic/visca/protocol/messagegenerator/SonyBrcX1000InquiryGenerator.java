/*
 * Builds inquiry messages for one camera model on top of the shared VISCA inquiry set. A single
 * instance is created lazily and is reached only through getInquiryGenerator, because the
 * constructor is private. The constructor loads the parent's name-to-generator entries and
 * translations first. It then registers this model's entries for noise reduction, tally, ND
 * filter, zoom options, gamma, colour and detail.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;

public class SonyBrcX1000InquiryGenerator extends ViscaInquiryGenerator {

	/**
	 * Three entries share this byte: it sits at index 3 of the fixed combined noise reduction
	 * message, and it is passed to both the noise reduction mode generator and the paintbox ND
	 * filter generator. Changing it changes all three inquiries.
	 */
	public final static byte CAM_ND_FILTER_CMDBYTE = (byte)0x53;
	
	private static final byte[] CAM_PWR_H900_INQUIRY_MSGBYTES = {(byte) 0x80, (byte) 0x09, (byte) 0x7e, (byte) 0x04, 0, (byte) 0xff};
	private static final byte[] CAM_NR_COMB_INQUIRY_MSGBYTES = {(byte) 0x80, (byte) 0x09, (byte) 0x05, CAM_ND_FILTER_CMDBYTE, (byte) 0xff}; // Note: Navigator sets NR Silent; camera responds with Combined!

    // singleton
	private static SonyBrcX1000InquiryGenerator single = null;
	
	/**
	 * Synchronized so that two threads calling at once cannot each build an instance and run the
	 * map population twice.
	 */
	public synchronized static SonyBrcX1000InquiryGenerator getInquiryGenerator() {
		if (SonyBrcX1000InquiryGenerator.single == null) {
			SonyBrcX1000InquiryGenerator.single = new SonyBrcX1000InquiryGenerator();
		}
		return SonyBrcX1000InquiryGenerator.single;
	}
	
    private SonyBrcX1000InquiryGenerator() {
		super();
		// The map is filled before the translator. Each populate step calls its parent's version
		// first, so this model's entries are registered after the shared ones.
		populateMap();
		populateTranslator();
	}

    protected void populateMap() {
    	super.populateMap();
    	
    	// override noise reduction inquiries
		addToMap("camera.noisereduction.combined", new ViscaFixedInquiryGenerator(CAM_NR_COMB_INQUIRY_MSGBYTES)); // Note: Navigator sets NR Silent; camera respond with Combined!
		addToMap("camera.noisereduction.mode", new ViscaStd04InquiryGenerator(CAM_ND_FILTER_CMDBYTE)); 
		addToMap("camera.tally.on", new ViscaStd7E01InquiryGenerator((byte) 0x0a));
    	
		// Paintbox inquiries
    	addToMap("paintbox.nd_filter", new ViscaStd7E01InquiryGenerator(CAM_ND_FILTER_CMDBYTE));
    	addToMap("ptzjoystick.dzoom.on", new ViscaStd04InquiryGenerator((byte) 0x06));
		addToMap("ptzjoystick.teleconvert.on", new ViscaStd7E04InquiryGenerator((byte) 0x36));
    	addToMap("paintbox.gamma.mode", new ViscaStd04InquiryGenerator((byte) 0x5b));
    	addToMap("paintbox.gamma.total", new ViscaStd7E01InquiryGenerator((byte) 0x71));
    	addToMap("paintbox.gamma.m_black", new ViscaStd7E01InquiryGenerator((byte) 0x72));
    	addToMap("paintbox.gamma.black.level", new ViscaStd7E04InquiryGenerator((byte) 0x45));
    	addToMap("paintbox.color.offset", new ViscaStd7E01InquiryGenerator((byte) 0x2e));
    	addToMap("paintbox.color.matrix", new ViscaStd7E01InquiryGenerator((byte) 0x3d));
    	addToMap("paintbox.color.level", new ViscaStd04InquiryGenerator((byte) 0x49));
    	addToMap("paintbox.color.phase", new ViscaStd04InquiryGenerator((byte) 0x4f));
    	addToMap("paintbox.detail.level", new ViscaStd04InquiryGenerator((byte) 0x42));
		// Each detail sub-setting sends 0x42 followed by a second byte (0x01, or 0x03 to 0x06)
		// that selects which setting is read.
		addToMap("paintbox.detail.auto.on", new ViscaStd05InquiryGenerator((byte) 0x42,(byte)0x01));
		addToMap("paintbox.detail.crisp", new ViscaStd05InquiryGenerator((byte) 0x42,(byte)0x03));
    	addToMap("paintbox.detail.hvratio", new ViscaStd05InquiryGenerator((byte) 0x42,(byte)0x04));
    	addToMap("paintbox.detail.bw.balance", new ViscaStd05InquiryGenerator((byte) 0x42,(byte)0x05));
    	addToMap("paintbox.detail.limit", new ViscaStd05InquiryGenerator((byte) 0x42,(byte)0x06));
    }
	
	@Override
	protected void populateTranslator() {
		super.populateTranslator();
		// map 2d and 3d noise reduction commands to that of combined since same command used for all
		ViscaFixedCommandTranslator noiseTranslator =  new ViscaFixedCommandTranslator(new GenericCameraCommand[] { new GenericCameraCommand("camera.noisereduction.mode",null,false), new GenericCameraCommand("camera.noisereduction.combined",null,false) }, false);
		addToTranslator("camera.noisereduction.2d",noiseTranslator);
		addToTranslator("camera.noisereduction.3d",noiseTranslator);
		addToTranslator("camera.noisereduction.combined",noiseTranslator);
	}
}
