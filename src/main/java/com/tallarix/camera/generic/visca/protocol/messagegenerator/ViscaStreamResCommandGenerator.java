/*
 * Sets a stream resolution by looking up its column and line counts in PivotSEStreamFormatManager
 * for the main or sub stream. The two counts are packed into one 32-bit value and written as eight
 * half-byte arguments after the 0x00 type byte.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.PivotSEStreamFormatManager;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public class ViscaStreamResCommandGenerator extends ViscaStreamCommandGenerator {

	private static final byte RES_TYPE = (byte)0x00;
	/**
	 * Eight nibbles hold the 32 bits of the packed value.
	 */
	private static final int ARG_LENGTH = 8;
	
	private static final int COL_SHIFT = 16;
	private static final int COL_MASK = 0xFFFF0000;
	private static final int LINE_MASK = 0x0000FFFF;
	
	/**
	 * Kept here to choose between MAINSTREAM and SUBSTREAM; any byte other than 0xC2 is treated as
	 * the sub stream, which the superclass check limits to 0xC3.
	 */
	private final byte streamByte;
	
	public ViscaStreamResCommandGenerator(byte streamByte) {
		super(streamByte, RES_TYPE, ARG_LENGTH);
		this.streamByte = streamByte;
	}
	
	@Override
	protected void setArg(byte[] msg, Integer arg) throws MessageHandlerException {
		final PivotSEStreamFormatManager fmtMgr = PivotSEStreamFormatManager.getStreamFormatManager();
		final String stream = (streamByte == (byte)0xC2) ? "MAINSTREAM" : "SUBSTREAM";
		try {
			// arg is a resolution index, not a pixel count.
			int col = fmtMgr.getColFromRes(stream, arg);
			int line = fmtMgr.getLineFromRes(stream, arg);
			// columns go in the upper 16 bits, lines in the lower 16 bits
			int data = (((col << COL_SHIFT) & COL_MASK) + (line & LINE_MASK));
			setHalfByteArg(msg, data, getArgIndex(), getArgLength());
		} catch(IllegalArgumentException e) {
			throw new MessageHandlerException("Unable to determine col & line for stream " + stream + 
					" with resolution index " + arg);
		}
	}
}
