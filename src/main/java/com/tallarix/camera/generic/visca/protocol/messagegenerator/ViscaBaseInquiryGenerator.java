/*
 * Builds a VISCA inquiry by copying a template supplied by a subclass and writing the given
 * command bytes into it; the value argument is ignored.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;

public abstract class ViscaBaseInquiryGenerator implements IViscaMessageByteGenerator {

	private final byte[] cmdBytes;
	
	protected abstract byte[] getBaseMsg();
	protected abstract int getCmdIndex();
	
	protected ViscaBaseInquiryGenerator(byte... cmdByte) {
		super();
		this.cmdBytes = cmdByte;
	}
	
	public ViscaSerialCommand getMessageBytes(Object value) {
		byte[] msgBytes = getBaseMsg().clone();
		// The bytes go into consecutive slots starting at the command index; for example, 0x42 and
		// 0x04 fill that index and the next one.
		for (int i = 0; i < (cmdBytes.length); i++) {
			msgBytes[getCmdIndex()+i] = cmdBytes[i];
		}
		return new ViscaSerialCommand(msgBytes);
	}

}
