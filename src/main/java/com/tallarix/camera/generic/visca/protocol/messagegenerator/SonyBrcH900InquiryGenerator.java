/*
 * Maps setting names to VISCA inquiry generators for the Sony BRC-H900. The lazily created
 * singleton runs populateMap and then populateTranslator in its private constructor, each after
 * the superclass version. Every key added here uses the same code byte as the like-named entry in
 * SonyBrcH900CommandGenerator. Keys set through Std04 or non-7E01 half-byte command generators are
 * queried with Std04 inquiries, and the rest with Std7E01 inquiries.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;

public class SonyBrcH900InquiryGenerator extends ViscaInquiryGenerator {
	
	private static SonyBrcH900InquiryGenerator single;
	
	/**
	 * Synchronized so that concurrent first calls create a single instance that all callers share.
	 */
	public static synchronized SonyBrcH900InquiryGenerator getInquiryGenerator() {
		if (single == null)
			single = new SonyBrcH900InquiryGenerator();
		return single;
	}
		
	private SonyBrcH900InquiryGenerator() { populateMap(); populateTranslator(); }
	
	@Override
	protected void populateMap() {
		super.populateMap();
		addToMap("camera.flicker.freq", new ViscaStd7E01InquiryGenerator((byte)0x74));
		// video.format is removed after the base fill, and the H900 command generator adds no
		// video.format entry of its own.
		removeFromMap("video.format");
		addToMap("camera.tally.on", new ViscaStd7E01InquiryGenerator((byte)0x0A));

        addToMap("paintbox.color.detail.on", new ViscaStd7E01InquiryGenerator((byte)0x68));
        addToMap("paintbox.color.detail.level", new ViscaStd7E01InquiryGenerator((byte)0x69));
        addToMap("paintbox.color.detail.sat", new ViscaStd7E01InquiryGenerator((byte)0x6b));
        addToMap("paintbox.color.detail.phase", new ViscaStd7E01InquiryGenerator((byte)0x4d));
        addToMap("paintbox.color.detail.width", new ViscaStd7E01InquiryGenerator((byte)0x6c));
        addToMap("paintbox.detail.on", new ViscaStd7E01InquiryGenerator((byte)0x60));
        addToMap("paintbox.detail.level", new ViscaStd04InquiryGenerator((byte)0x42));
        addToMap("paintbox.detail.frequency", new ViscaStd7E01InquiryGenerator((byte)0x61));
        addToMap("paintbox.detail.crisp", new ViscaStd7E01InquiryGenerator((byte)0x62));
        addToMap("paintbox.detail.hvratio", new ViscaStd7E01InquiryGenerator((byte)0x63));
        addToMap("paintbox.detail.knee", new ViscaStd7E01InquiryGenerator((byte)0x67));
        addToMap("paintbox.detail.limiter.w", new ViscaStd7E01InquiryGenerator((byte)0x64));
        addToMap("paintbox.detail.limiter.b", new ViscaStd7E01InquiryGenerator((byte)0x65));
        // Gamma mode and bars are Std04 inquiries, matching their Std04 command generators.
        addToMap("paintbox.gamma.mode", new ViscaStd04InquiryGenerator((byte)0x5b));
        addToMap("paintbox.gamma.total", new ViscaStd7E01InquiryGenerator((byte)0x71));
        addToMap("paintbox.gamma.m_black", new ViscaStd7E01InquiryGenerator((byte)0x72));
        addToMap("paintbox.bars.on", new ViscaStd04InquiryGenerator((byte)0x7D));
        
        addToMap("paintbox.color.offset", new ViscaStd7E01InquiryGenerator((byte)0x2E));
        addToMap("paintbox.color.matrix", new ViscaStd7E01InquiryGenerator((byte)0x3D));
        // Colour level and phase are queried with Std04 inquiries, even though their commands use
        // the half-byte generator with integers 3 and 2.
        addToMap("paintbox.color.level", new ViscaStd04InquiryGenerator((byte)0x49));
        addToMap("paintbox.color.phase", new ViscaStd04InquiryGenerator((byte)0x4F));

	}
	
	//convert camera.flicker commands to fixed camera.flicker.freq and on commands 
	protected void populateTranslator() { 
		super.populateTranslator();
		
		// Both entries carry null values and the false flag, with frequency listed before on.
		GenericCameraCommand[] cmds = new GenericCameraCommand[] {
			new GenericCameraCommand("camera.flicker.freq", null, false),
			new GenericCameraCommand("camera.flicker.on", null, false)
		};
		addToTranslator("camera.flicker", new ViscaFixedCommandTranslator(cmds, false));	
	}
	
}
