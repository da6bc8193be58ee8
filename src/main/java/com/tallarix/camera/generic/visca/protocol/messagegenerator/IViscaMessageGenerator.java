package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * The IViscaMessageGenerator builds a serial command string for a particular protocol
 * level command. Each protocol level command has an associated IViscaMessageGenerator that
 * can be selected from the CommandGeneratorToolkit
 *
 */
public interface IViscaMessageGenerator {
	
	/**
     * @param command the GenericCameraCommand on the incoming message queue
     * @return the serial command bytes that would write the value of the incoming command to
     * the camera
     * @throws MessageHandlerException if the message bytes cannot be generated
     */
	public ViscaSerialCommand[] generateCommands(GenericCameraCommand command) throws MessageHandlerException;
}
