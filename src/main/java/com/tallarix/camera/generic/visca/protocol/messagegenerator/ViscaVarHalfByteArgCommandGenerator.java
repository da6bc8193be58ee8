/*
 * Builds commands from a caller-supplied byte prefix placed after 80 01, followed by zeroed
 * half-byte argument bytes and FF. The argument index follows the prefix, and the first prefix
 * byte doubles as the command value handed to the superclass. The half-byte encoding itself comes
 * from the superclass.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

/**
 * Sends Visca commands of the form:
 * 
 * ..., FF
 * 
 * Where '...' can be specified in the constructor
 * 
 * Additionally a integer arg is binary encoded using half-bytes (4 bits per byte). The size of the arg is determined when class is instantiated.
 */
public class ViscaVarHalfByteArgCommandGenerator extends ViscaStdHalfByteArgCommandGenerator {

	private static final byte[] BASE_PREFIX = new byte[] {(byte)0x80, (byte)0x01};

	private static final int CMD_INDEX = 2;

	private final byte[] baseMsg;
	private final int argIndex;

	/**
	 * An empty cmdPrefix fails at cmdPrefix[0] with ArrayIndexOutOfBoundsException before the
	 * length check is reached.
	 */
	public ViscaVarHalfByteArgCommandGenerator(byte cmdPrefix[], int argLength) {
		super(cmdPrefix[0], CMD_INDEX + cmdPrefix.length, argLength);

		if(argLength < 1) {
			throw new IllegalArgumentException("Failed to create ViscaVarHalfByteArgCommandGenerator - invalid argument length " + argLength);
		}

		// A prefix of {04, 47} with argLength 4 gives 2+2+4+1 = 9 bytes: 80 01 04 47 00 00 00 00
		// FF.
		final int msgLen = BASE_PREFIX.length + cmdPrefix.length + argLength + 1;
		baseMsg = new byte[msgLen];

		int i = 0;
		for(byte prefixByte : BASE_PREFIX) {
			baseMsg[i++] = prefixByte;
		}
		for(byte cmdByte : cmdPrefix) {
			baseMsg[i++] = cmdByte;
		}
		// Equals CMD_INDEX + cmdPrefix.length, the same start index given to super; it is 4 in the
		// example above.
		argIndex = i;

		for(int j = 0; j < argLength; j++) {
			baseMsg[i++] = 0;
		}
		baseMsg[i] = (byte)0xFF;
	}

	@Override
	protected byte[] getBaseMsg() {
		return baseMsg;	
	}

	@Override
	protected int getCmdIndex() {
		// Index 2 is where cmdPrefix[0] sits, and that byte is also the command value given to the
		// superclass.
		return CMD_INDEX;
	}

	@Override
	protected int getArgIndex() {
		return argIndex;
	}
}
