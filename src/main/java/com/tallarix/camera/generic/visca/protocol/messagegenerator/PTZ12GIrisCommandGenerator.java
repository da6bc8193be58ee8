package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 *
 * The PTZ12GIrisCommandGenerator allows you to specify that 0 should be translated
 * to a F16 ("All Aperture Close") value.
 * 
 * All other values will be translated to  Fn where n = value -1
 * 
 *
 */

public class PTZ12GIrisCommandGenerator extends ViscaStdHalfByteArgCommandGenerator {

	
	public PTZ12GIrisCommandGenerator(byte cmdByte, int msgArgIndex) {	
		super(cmdByte, msgArgIndex);
	}

	/**
	 * Sets the message bytes for Iris, translating 0 to F16
	 *  
	 */
	@Override
	protected void setArg(byte[] msgBytes, Integer arg) throws MessageHandlerException {
		// A 0 becomes 15, any other value n becomes n - 1; for example 5 is sent as 4.
		if (arg == 0) {
			// Valid values get 1 subtracted, but 0 becomes F16
			arg = 15;
		}
		else {			
			arg--;
		}
		// The adjusted value is handed to the parent, which places it at the argument index given
		// to the constructor.
		super.setArg(msgBytes, arg);

		
	}
	
}
