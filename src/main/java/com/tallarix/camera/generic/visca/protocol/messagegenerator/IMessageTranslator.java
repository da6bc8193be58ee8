package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * The IMessageTranslator converts the Generic Command to the
 * appropriate GenericCameraCommands, which can be selected from the
 * CommandGeneratorToolkit
 * level commands.
 *
 */
public interface IMessageTranslator {
	/**
     * @param command the incoming Generic Camera Command
     * @return the GenericCameraCommands needed to write the incoming command to
	 *  the camera
     * @throws MessageHandlerException if the translation fails
     */
	public GenericCameraCommand[] translate(GenericCameraCommand command) throws MessageHandlerException;
	
}
