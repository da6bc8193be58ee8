/*
 * Builds stream setting commands of the form 80 01 04 STREAM TYPE, followed by half-byte argument
 * bytes and FF. The stream byte is passed to the superclass as its command value, and the argument
 * starts at index 5. setCmd is overridden to do nothing, so the stream and type bytes written here
 * stay as built.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class ViscaStreamCommandGenerator extends ViscaStdHalfByteArgCommandGenerator {

	private static final byte[] MSG_PREFIX = new byte[] {(byte)0x80, (byte)0x01, (byte)0x04, (byte)0x00, (byte)0x00};

	private static final int STREAM_INDEX = 3;
	private static final int TYPE_INDEX = 4;
	private static final int ARG_INDEX = 5;
	
	private final byte baseMsg[];
	
	/**
	 * The stream check runs after super, so the superclass has already stored the argument index
	 * and length.
	 */
	public ViscaStreamCommandGenerator(byte streamByte, byte typeByte, int argLength) {
		super(streamByte, ARG_INDEX, argLength);

		// only the main stream (0xC2) and sub stream (0xC3) bytes are accepted
		if(streamByte != (byte)0xC2 && streamByte != (byte)0xC3) {
			throw new IllegalArgumentException("ViscaStreamCommandGenerator passed invalid stream byte " + streamByte);
		}
		
		// constructs the base message with '0' values for the arguments
		
		baseMsg = new byte[MSG_PREFIX.length + argLength + 1];
		// i carries over between the two loops, so after them it points just past the last
		// argument byte; with argLength 8 the message has 14 bytes and FF at index 13.
		int i;
		for(i = 0; i < MSG_PREFIX.length; i++) {
			baseMsg[i] = MSG_PREFIX[i];
		}
		for(; i < MSG_PREFIX.length + argLength; i++) {
			baseMsg[i] = (byte)0x00;
		}
		baseMsg[i] = (byte)0xFF;
		
		// sets the stream type
		baseMsg[STREAM_INDEX] = streamByte;
		
		// sets the type byte
		baseMsg[TYPE_INDEX] = typeByte;
	}

	@Override
	protected byte[] getBaseMsg() {
		return baseMsg;	
	}

	@Override
	protected int getCmdIndex() {
		return STREAM_INDEX;
	}

	@Override
	protected int getArgIndex() {
		return ARG_INDEX;
	}
	
	@Override
	protected void setCmd(byte[] msg) {
		// do nothing - to ensure superclass does not muck up stream byte
	}
	
}
