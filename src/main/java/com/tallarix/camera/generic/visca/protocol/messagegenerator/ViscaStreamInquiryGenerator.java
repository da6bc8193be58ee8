/*
 * Builds the six-byte inquiry 80 09 04 STREAM TYPE FF from the stream and type bytes that were
 * fixed at construction. The arg passed to getMessageBytes is never read.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;

/**
 * Sends Visca inquiry commands of the form:
 * 
 * ..., FF
 * 
 * Where '...' includes the following 5 bytes:
 *  {80, 09, 04, STREAM, TYPE}
 *  
 * and 'STREAM' and 'TYPE' values are defined by the enum value.
 */
public class ViscaStreamInquiryGenerator implements IViscaMessageByteGenerator {

	/**
	 * Zeros at indexes 3 and 4 are the stream and type slots, which every call fills in.
	 */
	private static final byte[] BASE_MSG = {(byte)0x80, (byte)0x09, (byte)0x04, (byte)0x00, (byte)0x00, (byte)0xFF};
	
	private static final int STREAM_INDEX = 3;
	private static final int TYPE_INDEX = 4;
	
	/**
	 * Set only in the constructor, so each call produces the same bytes.
	 */
	private byte streamByte;
	private byte typeByte;

	public ViscaStreamInquiryGenerator(byte streamByte, byte typeByte) {
		// only the main stream (0xC2) and sub stream (0xC3) bytes are accepted
		if(streamByte != (byte)0xC2 && streamByte != (byte)0xC3) {
			throw new IllegalArgumentException("ViscaStreamInquiryGenerator passed invalid stream byte " + streamByte);
		}
		this.streamByte = streamByte;
		this.typeByte = typeByte;
	}

	@Override
	public ViscaSerialCommand getMessageBytes(Object arg) {
		// Each call works on its own copy, so the shared static array keeps its zero slots.
		final byte msg[] = BASE_MSG.clone();
		
		msg[STREAM_INDEX] = streamByte;
		msg[TYPE_INDEX] = typeByte;;
		
		return new ViscaSerialCommand(msg);
	}

}
