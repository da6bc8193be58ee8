/*
 * Maps setting names to VISCA command generators for the Sony BRC-X1000, then registers one
 * translator. The lazily created singleton runs populateMap and then populateTranslator in its
 * private constructor, each building on the superclass tables. Generators come in several shapes:
 * a full frame template with command and argument positions, a single code byte in the Std04,
 * Std7E01 or Std7E04 families, or a byte prefix for the detail settings.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;

public class SonyBrcX1000CommandGenerator extends ViscaCommandGenerator {
	
	public static final byte CAM_VIDEO_SONY_CMDBYTE =  0x1E;
	
	/**
	 * In this seven-byte template, the command byte sits at index 3 and two argument bytes at
	 * indices 4 and 5, just before the 0xFF terminator at index 6; the index and length constants
	 * below must keep matching these positions.
	 */
	private static final byte[] CAM_NR_COMB_COMMAND_MSGBYTES = {(byte)0x80, (byte)0x01, (byte)0x05, (byte)0x53, (byte)0x00, (byte)0x00, (byte)0xFF };
	/**
	 * Equal to the byte already stored at CAM_NR_COMB_CMD_INDEX in the template.
	 */
	private static final byte CAM_NR_COMB_CMDBYTE = (byte)0x53;
	private static final int CAM_NR_COMB_CMD_INDEX = 3;
	private static final int CAM_NR_COMB_ARG_INDEX = 4;
	private static final int CAM_NR_COMB_ARG_LENGTH = 2;
	/**
	 * Same value as CAM_NR_COMB_CMDBYTE; it is used both for the Std04 noise reduction mode key
	 * and for the Std7E01 ND filter key.
	 */
	private static final byte CAM_ND_FILTER_CMDBYTE = (byte)0x53;
	private static final int CAM_ND_FILTER_ARG_LENGTH = 1;
	
	public static final byte CAM_MAX_PAN_VEL = 0x18;
	public static final byte CAM_MAX_TILT_VEL = 0x18;
	public static final int CAM_PAN_POS_HALFBYTES = 5;
	public static final int CAM_TILT_POS_HALFBYTES = 4;
	public static final int CAM_PANTILT_POS_HALFBYTES = CAM_PAN_POS_HALFBYTES+CAM_TILT_POS_HALFBYTES;
	public static final byte CAM_PAN_POS_VEL = CAM_MAX_PAN_VEL;
	public static final byte CAM_TILT_POS_VEL = 0x00;
	
	private static final int DETAIL_LEVEL_ARG_OFFSET = 2;
	/**
	 * The five detail prefixes share their first two bytes and differ only in the third (1, 3, 4,
	 * 5 and 6), and each is registered with the integer 1.
	 */
	private static final byte[] DETAIL_MODE_CMDPREFIX = {0x05, 0x42, 0x01};
	private static final byte[] DETAIL_CRISP_CMDPREFIX = {0x05, 0x42, 0x03};
	private static final byte[] DETAIL_HV_BALANCE_CMDPREFIX = {0x05, 0x42, 0x04};
	private static final byte[] DETAIL_BW_BALANCE_CMDPREFIX = {0x05, 0x42, 0x05};
	private static final byte[] DETAIL_LIMIT_CMDPREFIX = {0x05, 0x42, 0x06};
	
	/**
	 * Public, unlike the H900 limit; getMaxPresets returns it.
	 */
	public static final int MAX_PRESETS=100;
	
	private static SonyBrcX1000CommandGenerator single;
		
	public static synchronized SonyBrcX1000CommandGenerator getCommandGenerator() {
		if (single == null)
			single = new SonyBrcX1000CommandGenerator();
		return single;
	}

	
	private SonyBrcX1000CommandGenerator() { populateMap(); populateTranslator(); }

	protected int getMaxPresets() { return MAX_PRESETS; }

	protected void populateMap() {
		super.populateMap();
		addToMap("camera.noisereduction.combined", new ViscaHalfByteArgCommandGenerator(CAM_NR_COMB_COMMAND_MSGBYTES, CAM_NR_COMB_CMDBYTE, CAM_NR_COMB_CMD_INDEX, CAM_NR_COMB_ARG_INDEX, CAM_NR_COMB_ARG_LENGTH));
		addToMap("camera.noisereduction.mode", new ViscaStd04CommandGenerator(CAM_ND_FILTER_CMDBYTE));
		addToMap("video.format", new ViscaStd7E01HalfByteArgCommandGenerator(CAM_VIDEO_SONY_CMDBYTE, 2));
		
		addToMap("ptzjoystick.vel.pantilt", new ViscaPanTiltVelCommandGenerator(CAM_MAX_PAN_VEL, CAM_MAX_TILT_VEL));
		addToMap("ptzjoystick.pos.pantilt", new ViscaPanTiltPosCommandGenerator((byte)0x02, CAM_PAN_POS_VEL, CAM_TILT_POS_VEL, CAM_PAN_POS_HALFBYTES, CAM_TILT_POS_HALFBYTES));

		// Paintbox //
		addToMap("paintbox.nd_filter", new ViscaStd7E01HalfByteArgCommandGenerator(CAM_ND_FILTER_CMDBYTE, CAM_ND_FILTER_ARG_LENGTH));
		
		addToMap("ptzjoystick.dzoom.on",  new ViscaStd04CommandGenerator((byte)0x06));
		addToMap("ptzjoystick.teleconvert.on", new ViscaStd7E04HalfByteArgCommandGenerator((byte)0x36, COMMAND_7E0X_SHORT_ARG_LENGTH));

		// Both tally keys get generators built with the same arguments, so either name is handled
		// identically.
		addToMap("camera.tally.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x0A, 2));
		addToMap("camera.tally", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x0A, 2));

		addToMap("paintbox.gamma.mode", new ViscaStd04CommandGenerator((byte)0x5B));
		addToMap("paintbox.gamma.total", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x71, 2));
		addToMap("paintbox.gamma.m_black", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x72, 2));
		// Black level is the only gamma key here built in the 7E04 family; total and m_black use
		// 7E01.
		addToMap("paintbox.gamma.black.level", new ViscaStd7E04HalfByteArgCommandGenerator((byte)0x45, 2));
		addToMap("paintbox.color.offset", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x2E, 1, true));
		addToMap("paintbox.color.matrix", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x3D, 1));
		addToMap("paintbox.color.level", new ViscaStdHalfByteArgCommandGenerator(((byte)0x49), 3));
		addToMap("paintbox.color.phase",  new ViscaStdHalfByteArgCommandGenerator(((byte)0x4F), 2));
		addToMap("paintbox.detail.level", new ViscaStdHalfByteArgCommandGenerator(((byte)0x42), DETAIL_LEVEL_ARG_OFFSET));

		addToMap("paintbox.detail.auto.on", new ViscaVarHalfByteArgCommandGenerator(DETAIL_MODE_CMDPREFIX, 1));
		addToMap("paintbox.detail.crisp", new ViscaVarHalfByteArgCommandGenerator(DETAIL_CRISP_CMDPREFIX, 1));
		addToMap("paintbox.detail.hvratio", new ViscaVarHalfByteArgCommandGenerator(DETAIL_HV_BALANCE_CMDPREFIX, 1));
		addToMap("paintbox.detail.bw.balance", new ViscaVarHalfByteArgCommandGenerator(DETAIL_BW_BALANCE_CMDPREFIX, 1));
		addToMap("paintbox.detail.limit", new ViscaVarHalfByteArgCommandGenerator(DETAIL_LIMIT_CMDPREFIX, 1));
	}

	protected void populateTranslator() { 
		super.populateTranslator();

		GenericCameraCommand[] cmds = new GenericCameraCommand[1];
		// The combined noise reduction key translates into a single noise reduction mode command
		// with the fixed value 0x7F, even though the combined key also keeps its own frame
		// generator in the map.
		cmds[0]= new GenericCameraCommand("camera.noisereduction.mode", 0x7F, false);
		addToTranslator("camera.noisereduction.combined", new ViscaFixedCommandTranslator(cmds, true));	
	}
	
}
