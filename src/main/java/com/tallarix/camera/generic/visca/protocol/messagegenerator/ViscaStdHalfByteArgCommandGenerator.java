/*
 * Encodes an integer argument as half-bytes, one nibble per byte, into a command message. By
 * default the message is 80 01 04 CMD, then four argument bytes, then FF. Subclasses override
 * getBaseMsg, getCmdIndex and getArgIndex to move the argument, and setHalfByteArg is shared with
 * them. setArg checks that the argument slots fit before any byte is written.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * Sends Visca commands of the form:
 * 
 * ..., FF
 * 
 * Where '...' includes the following 4 bytes:
 *  {80, 01, 04, CMD}
 *  
 * and 'CMD' is the value defined by the enum value.
 * 
 * Additionally a integer arg is binary encoded using half-bytes (4 bits per byte). The size of the arg is determined when class is instantiated.
 */
public class ViscaStdHalfByteArgCommandGenerator extends ViscaBaseCommandGenerator {

	private static final byte[] DFLT_MSG = new byte[] {(byte)0x80, (byte)0x01, (byte)0x04, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xFF};
	private static final int DFLT_CMD_INDEX = 3;
	private static final int DFLT_ARG_LENGTH = 4;
	private static final int DFLT_ARG_INDEX = 4;

	private static final int HALF_BYTE_MASK = 0x0F;
	private static final int HALF_BYTE_SHIFT = 4;

	private final int argIndex;
	private final int argLength;
	
	/**
	 * argPrefixLength must be 0 to 3; it skips that many leading argument bytes, so 1 gives
	 * argIndex 5 and argLength 3 within the default message.
	 */
	public ViscaStdHalfByteArgCommandGenerator(byte cmdValue, int argPrefixLength) {
		super(cmdValue);

		if(argPrefixLength >= DFLT_ARG_LENGTH || argPrefixLength < 0) {
			throw new IllegalArgumentException("Invalid argment offset " + argPrefixLength + " when creating new ViscaStdHalfByteArgCommandGenerator");
		}
		
		argLength = DFLT_ARG_LENGTH - argPrefixLength;
		argIndex = DFLT_ARG_INDEX + argPrefixLength; 
	}

	/**
	 * Stores the index and length without checks; subclasses that use this constructor validate
	 * the values themselves.
	 */
	public ViscaStdHalfByteArgCommandGenerator(byte cmdValue, int startIndex, int argLength) {
		super(cmdValue);
		this.argLength = argLength;
		this.argIndex = startIndex;
	}

	@Override
	protected byte[] getBaseMsg() {
		return DFLT_MSG;	
	}

	@Override
	protected int getCmdIndex() {
		return DFLT_CMD_INDEX;
	}

	@Override
	protected int getArgIndex() {
		return argIndex;
	}
	
	protected int getArgLength() {
		return argLength;
	}

	@Override
	protected void setArg(byte[] msg, Integer arg) throws MessageHandlerException {
		
		int msgArgIndex = getArgIndex();
		int msgArgLength = getArgLength();
		// The +1 keeps the closing byte outside the argument; the default 9-byte message passes
		// with index 4 and length 4.
		if(msgArgIndex  + msgArgLength + 1 > msg.length) {
			throw new MessageHandlerException("ViscaStdHalfByteArgCommandGenerator: invalid argument index " + msgArgIndex  +
					" and length " + msgArgLength + " for base message " + IGenericCameraLogger.getByteString(msg));
		}
		
		// A null arg fails here with a NullPointerException when it is unboxed.
		setHalfByteArg(msg, arg, getArgIndex(), getArgLength());
	}
	
	/**
	 * Fills the bytes from the last slot backward, writing the low nibble each time and then
	 * shifting right without sign. For example 0x1234 with offset 4 and length 4 sets bytes 4 to 7
	 * to 1, 2, 3, 4. Any higher nibbles are dropped, and -1 becomes F in every slot.
	 */
	protected static void setHalfByteArg(byte[] msg, Integer arg, int offsetIndex, int length) {
		int val = arg;
		for(int i = offsetIndex + length; i > offsetIndex; i--) {
			msg[i - 1] = (byte)(val & HALF_BYTE_MASK);
			val = val >>> HALF_BYTE_SHIFT;
		}
	}
}
