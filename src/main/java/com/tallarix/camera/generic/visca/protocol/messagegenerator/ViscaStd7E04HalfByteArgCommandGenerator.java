/*
 * Builds command messages with a 80 01 7E 04 header, one command byte, a caller-chosen number of
 * half-byte argument bytes and a closing FF. The header and layout are fixed here, while the
 * superclass writes the argument nibbles at index 5.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

/**
 * Sends Visca commands of the form:
 * 
 * ..., FF
 * 
 * Where '...' includes the following 5 bytes:
 *  {80, 01, 7E, 04, CMD}
 *  
 * and 'CMD' is the value defined by the enum value.
 */
public class ViscaStd7E04HalfByteArgCommandGenerator extends ViscaStdHalfByteArgCommandGenerator {

	/**
	 * The trailing zero is the command byte's slot at CMD_INDEX.
	 */
	private static final byte[] MSG_PREFIX = new byte[] {(byte)0x80, (byte)0x01, (byte)0x7E, (byte)0x04, (byte)0x00};
	
	/**
	 * Five header bytes plus the closing FF; the argument bytes are added on top, so argLength 2
	 * gives 80 01 7E 04 00 00 00 FF.
	 */
	private static final int BASE_MSG_LENGTH = 6;
	private static final int CMD_INDEX = 4;
	private static final int ARG_INDEX = 5;

	private final byte baseMsg[];
	
	public ViscaStd7E04HalfByteArgCommandGenerator(byte cmdValue, int argLength) {
		super(cmdValue, ARG_INDEX, argLength);

		// Runs only after the superclass has stored the index and length, so an invalid length
		// still reaches that constructor first.
		if(argLength < 1) {
			throw new IllegalArgumentException(String.format("Failed to create %1$s - invalid argument length %2$d" , getClass().getSimpleName(), argLength));
		}
		
		baseMsg = new byte[BASE_MSG_LENGTH + argLength];
		System.arraycopy(MSG_PREFIX, 0, baseMsg, 0, MSG_PREFIX.length);
		
		for(int i = 0; i < argLength; i++) {
			// getArgIndex() returns the ARG_INDEX of 5 passed to super, so the zeros fill the
			// bytes between the command slot and FF.
			baseMsg[getArgIndex() + i] = 0;
		}
		baseMsg[baseMsg.length - 1] = (byte)0xFF;
	}

	@Override
	protected byte[] getBaseMsg() {
		return baseMsg;	
	}

	@Override
	protected int getCmdIndex() {
		return CMD_INDEX;
	}
	
}
