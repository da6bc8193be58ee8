/*
 * Builds a VISCA set command from a template supplied by a subclass. It copies the template,
 * writes the fixed command byte at one index and writes the caller's Integer at another.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public abstract class ViscaBaseCommandGenerator implements IViscaMessageByteGenerator {

	private final byte cmdByte;
	
	protected abstract byte[] getBaseMsg();
	protected abstract int getCmdIndex();
	protected abstract int getArgIndex();
	
	protected ViscaBaseCommandGenerator(byte cmdByte) {
		super();
		this.cmdByte = cmdByte;
	}
	
	public ViscaSerialCommand getMessageBytes(Object value) throws MessageHandlerException {
		if(!(value instanceof Integer)){
			throw new MessageHandlerException("ViscaBaseCommandGenerator value is not of type Integer.");
		}
		// Cloning keeps the shared template unchanged between calls.
		byte[] msgBytes = getBaseMsg().clone();
    	setCmd(msgBytes);
    	setArg(msgBytes,(Integer)value);
    	
		return new ViscaSerialCommand(msgBytes);
	}
	
	protected void setCmd(byte[] msgBytes) {
    	msgBytes[getCmdIndex()] = this.cmdByte;
	}
	
	protected void setArg(byte[] msgBytes, Integer value) throws MessageHandlerException {
		if (value == null)
			throw new MessageHandlerException("ViscaBaseCommandGenerator setArg passed null value.");
    	// Only the low 8 bits are kept, so 300 becomes 44 and -1 becomes 0xFF. A null value is
    	// already rejected by the instanceof check in getMessageBytes.
    	msgBytes[getArgIndex()] = value.byteValue();
	}

}
