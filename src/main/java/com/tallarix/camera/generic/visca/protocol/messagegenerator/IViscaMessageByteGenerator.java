package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * The IViscaMessageByteGenerator builds a serial command string for a particular protocol
 * level command. Each protocol level command has an associated IViscaMessageByteGenerator that
 * can be selected from the CommandGeneratorToolkit
 *
 */
public interface IViscaMessageByteGenerator {
	
	/**
     * @param value the value of the parameter to be encoded in the message
     * @return the message bytes that would write the value to the camera
     * @throws MessageHandlerException if the message bytes cannot be generated
     
     */
	public ViscaSerialCommand getMessageBytes(Object value) throws MessageHandlerException;
}
