/*
 * Turns a fixed inquiry message into one aimed at a target by writing the low byte of an Integer
 * argument at a set index. The message array and index are checked once at construction, and each
 * call fills in a fresh copy of the message.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * Sends Visca inquiry commands to a particular target with message form:
 * 
 * ..., FF
 * 
 * Where '...' is provided during construction.
 * 
 * An integer target is the single byte argument.
 */
public class ViscaTargettedInquiryGenerator implements IViscaMessageByteGenerator {

	/**
	 * Kept as the array the caller passed in, so changes the caller makes to that array later show
	 * in later messages.
	 */
	private final byte[] baseMsg;
	private final int addrIndex;

	public ViscaTargettedInquiryGenerator(byte baseMsg[], int addrIndex) {

		// Rejects the index of the last byte and anything beyond it, so the closing byte is never
		// overwritten.
		if(addrIndex + 1 >= baseMsg.length) {
			throw new IllegalArgumentException("ViscaTargettedInquiryGenerator passed invalid address index " + addrIndex + " for message payload " + IGenericCameraLogger.getByteString(baseMsg));
		}

		this.baseMsg = baseMsg;
		this.addrIndex = addrIndex;
	}

	@Override
	public ViscaSerialCommand getMessageBytes(Object arg) throws MessageHandlerException {
		
		if(arg == null) {
			throw new MessageHandlerException("ViscaTargettedInquiryGenerator getMessageBytes passed null value");
		}
		
		if(!(arg instanceof Integer)) {
			throw new MessageHandlerException("ViscaTargettedInquiryGenerator - getMessageBytes passed non-Integer value");
		}
		
		// The copy keeps each call's target out of the stored template.
		final byte[] msg = baseMsg.clone();
		// Only the low 8 bits are kept, so 300 writes 0x2C.
		msg[addrIndex] = ((Integer)arg).byteValue();
		
		return new ViscaSerialCommand(msg);
	}
}
