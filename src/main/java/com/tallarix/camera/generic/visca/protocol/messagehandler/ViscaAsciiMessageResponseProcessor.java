/*
 * Turns a fixed-length VISCA reply into a string, one character per data byte, and hands it to the
 * protocol adapter to update the named camera parameter. Subclasses can react afterwards through
 * postProcessChange.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

public class ViscaAsciiMessageResponseProcessor
										implements IViscaMessageResponseProcessor {

	private static final int DATA_INDEX = 2;
	
	private final int dataLen;
	private final int payloadLen;
	
	public ViscaAsciiMessageResponseProcessor(int dataLen) {
		this.dataLen = dataLen;
		
		/*  account for packet overhead */
		payloadLen = DATA_INDEX + dataLen + 1;
	}	


	protected String handlePayload(String oidStr, byte[] payload) throws MessageHandlerException {
		// Only an exact length is accepted, and the check runs before any parameter update.
		if (payload.length != payloadLen)
		{
			throw new MessageHandlerException("Message Processing failed " +
					"for OID " + oidStr + 
					" - invalid data length " + payload.length + 
					" - expecting " + payloadLen +
					" for message " + IGenericCameraLogger.getByteString(payload));
		}	

		/* ASCII data so simply convert the payload */
		StringBuilder sb = new StringBuilder();

		// Copies bytes 2 through dataLen + 1; the trailing byte is never read.
		for (int index = DATA_INDEX; index < DATA_INDEX + dataLen; index++)
		{
			char dbyte = (char) payload[index];

			sb.append(Character.toString(dbyte));
		}

		return sb.toString();
	}

	
	/**
	 * post process change is a no-op in this base class but may be useful in
	 * subclasses
	 * @param cameraModel
	 * @param oidStr
	 * @param newValue
	 */
	protected void postProcessChange(AllInOneCameraModel cameraModel, String oidStr, String newValue)
	{
	}

	

	@Override
	public boolean processResponse(AllInOneCameraModel cameraModel, String oidStr, byte[] payload, int target) throws MessageHandlerException
	{
		String newValue = handlePayload(oidStr, payload);


		try
		{
			cameraModel.getProtocolAdapter().updateCameraParam(cameraModel, oidStr, newValue);
		}
		catch (MessageHandlerException e)
		{
			// Rethrown with the raw payload bytes appended to the message.
			throw new MessageHandlerException(e.getMessage() + " - payload " + IGenericCameraLogger.getByteString(payload));
		}

		// Reached only after the adapter update succeeded.
		postProcessChange(cameraModel, oidStr, newValue);

		return true;
	}

}
