/*
 * Remaps the nibble-decoded iris value from the parent so that wire code 0x0f becomes 0 and every
 * other value moves up by one.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

/**
 * <p>Title: PTZ12GIrisMessageResponseProcessor</p>

 * <p>Description: Specialized version of ViscaHalfByteMessageResponseProcessor for an iris control encoding that uses 0x0f=MIN and 0x00=MAX</p>
 *
 */
public class PTZ12GIrisMessageResponseProcessor extends
		ViscaHalfByteMessageResponseProcessor {

	public PTZ12GIrisMessageResponseProcessor(int dataLength,
			int extraStartOffset) {
		super(dataLength, extraStartOffset);
	}

	@Override
	protected int handlePayload(String oidStr, byte[] payload) throws MessageHandlerException {
		int result = super.handlePayload(oidStr, payload);
		// E.g. wire 0x00 gives 1, 0x0e gives 15, and 0x0f gives 0.
		if (result==0x0f) {
			result=0;
		} else {
			result=result+1;
		}
		return result;
	}

}
