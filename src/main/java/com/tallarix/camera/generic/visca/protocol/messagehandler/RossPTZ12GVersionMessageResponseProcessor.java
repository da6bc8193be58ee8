/*
 * Decodes a VISCA version reply into a dotted hex string, stores it in the parameter named by the
 * OID, and sets the camera model's validity by comparing the reported vendor and model numbers
 * with the device's own. A reply of exactly ten bytes is parsed field by field. Any other length
 * stores the raw data bytes as text, clears validity and then throws. Change events and validity
 * updates happen only when the stored string differs, while EVT_CAMSETTINGUPDATE is sent on every
 * call that gets past the parameter lookup.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.visca.device.RossPTZ12GCameraDevice;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Arrays;

public class RossPTZ12GVersionMessageResponseProcessor implements IViscaMessageResponseProcessor
{
	private static final int DATA_LENGTH = 7;
	private static final int START_INDEX = 2;
	
	/**
	 * Two leading bytes, seven data bytes and one trailing byte: 2 + 7 + 1 = 10.
	 */
	private static final int MSG_LENGTH = DATA_LENGTH+START_INDEX+1;
	
	
	/**
	 * Matches against the numbers the device reports, not fixed constants; the model's device must
	 * be a RossPTZ12GCameraDevice or the cast throws ClassCastException.
	 */
	private boolean isCorrectModel(int vendorId, int modelNum, 
			AllInOneCameraModel cameraModel)
	{
		RossPTZ12GCameraDevice device = (RossPTZ12GCameraDevice) cameraModel.getDevice();
		
		if (modelNum == device.getModelNumber()
						&& vendorId == device.getVendorId())
					{
						return true;
					}
					else
					{
						return false;
					}
	}

	@Override
	public boolean processResponse(AllInOneCameraModel cameraModel, String oidStr, byte[] payload, int target) throws MessageHandlerException	
	{
		// An OID that resolves to no parameter fails here, before the payload is examined.
		Param<?> param = cameraModel.getDevice().locateParam(OIDUtils.getFrom(oidStr));

		if (param == null)
		{
			throw new MessageHandlerException("Message Processing failed - invalid parameter " + oidStr);
		}
		
		if (payload.length == MSG_LENGTH)
		{
			/* build a string that encompasses the version data */
			/* vendor, model, ROM, socket*/
			int index = START_INDEX;
			
			// Masking the shifted byte with 0xff00 drops the sign extension of a negative byte, so
			// 0x85 gives 0x8500, not 0xFFFF8500. Bytes 00 01, 05 0B, 01 20, 02 give the string
			// "1.50b.120.2".
			int vendorCode = (payload[index++] << 8 & 0xff00) + (payload[index++] & 0xff);
			int model      = (payload[index++] << 8 & 0xff00) + (payload[index++] & 0xff);
			int rom        = (payload[index++] << 8 & 0xff00) + (payload[index++] & 0xff);
			int socket     = (payload[index++]  
					) & 0xff;
			
			/* only convert to strings to avoid having all numbers */
			String modelStr = String.format("%s.%s.%s.%s", Integer.toHexString(vendorCode),
					Integer.toHexString(model),
					Integer.toHexString(rom),
					Integer.toHexString(socket));
			
			String origVal = (String) param.getValue(0);
			
			if (!origVal.equals(modelStr))
			{
				try
				{
					param.setValue(cameraModel.getDevice(), 
							modelStr, 
							0, 
							Param.UpdateType.Report);
				}
				catch (ParameterEncodingException e)
				{
					throw new MessageHandlerException("Message Processing failed to write new data " + modelStr + 
							" to parameter " + oidStr + 
							". ParameterEncodingException returned " + e);
				}

				cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", 
						oidStr, 
						null, 
						modelStr));

				// Validity is recomputed only on a change, and is true only when vendor and model
				// both match the device.
				cameraModel.setCamValidity(isCorrectModel(vendorCode, model, cameraModel), false);
			}
			/* nothing more to do*/
			
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", 
					oidStr, 
					null, 
					modelStr));
			
			return true;
		}		
		else
		{
			/* payload length doesn't meet criteria so revert camera information to indicate
			 * camera is no longer valid.
			 */
			
			String modelStr = IGenericCameraLogger.getByteString(
					Arrays.copyOfRange(payload, START_INDEX, payload.length - 1));
			
			// Here the text is the byte string from index 2 up to, but not including, the last
			// byte.
			String origVal = (String) param.getValue(0);
			
			if (!origVal.equals(modelStr))
			{
				try
				{
					param.setValue(cameraModel.getDevice(), 
							modelStr, 
							0, 
							Param.UpdateType.Report);
				}
				catch (ParameterEncodingException e)
				{
					throw new MessageHandlerException("Message Processing failed to write new data " + modelStr + 
							" to parameter " + oidStr + 
							". ParameterEncodingException returned " + e);
				}

				cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", 
						oidStr, 
						null, 
						modelStr));

				cameraModel.setCamValidity(false, false);
			}

			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", 
					oidStr, 
					null, 
					modelStr));

			
			// Thrown after the parameter, events and validity have already been updated.
			throw new MessageHandlerException("Ross PTZ-12G version message length " + payload.length 
					+ " doesn't match expected length.  Declaring device invalid. New version is " + modelStr);
		}
	}

}
