/*
 * Decodes a VISCA version reply into text of the form vendor.model (name).rom.socket and stores it
 * in the parameter named by the OID. It then sets camera validity by checking the reported vendor
 * and model against vendor 1 and the model number given at construction. Each camera table creates
 * its own instance with its expected model number. Known model numbers add a readable name from
 * the enum, and unknown ones simply omit it. A reply of the wrong length stores the raw bytes as
 * text, clears validity and throws.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Arrays;

public class SonyBrcVersionMessageResponseProcessor
								implements IViscaMessageResponseProcessor {

	/**
	 * Each number is 0x05xx in hex, for example 1291 = 0x050B, which is the pattern
	 * SONY_VALID_MODEL_PREFIX tests.
	 */
	public static final int SONY_BRC_X1000_MODEL_NUMBER = 1305;
	public static final int SONY_BRC_H900_MODEL_NUMBER = 1291;
	public static final int SONY_BRC_H800_MODEL_NUMBER = 1306;
	public static final int SONY_BRC_H700_MODEL_NUMBER = 1281;
	public static final int SONY_BRU_H700_MODEL_NUMBER = 1282;
	public static final int SONY_BRC_Z700_MODEL_NUMBER = 1285;
	public static final int SONY_BRC_Z330_MODEL_NUMBER = 1287;
	public static final int SONY_ILME_FR7_MODEL_NUMBER = 1310;
	public static final int SONY_BRC_AM7_MODEL_NUMBER  = 1311;
	
	/**
	 * Pairs each model number with a display name; UNKNOWN with 0 is the fallback.
	 */
	public static enum SonyCameraModelType {
	  SONY_BRC_X1000(  SONY_BRC_X1000_MODEL_NUMBER, "BRC-X1000"),
    SONY_BRC_H900(  SONY_BRC_H900_MODEL_NUMBER, "BRC-H900"),
	  SONY_BRC_H800(  SONY_BRC_H800_MODEL_NUMBER, "BRC-H800"),
	  SONY_BRC_H700(SONY_BRC_H700_MODEL_NUMBER,"BRC-H700"),
	  SONY_BRU_H700(SONY_BRU_H700_MODEL_NUMBER,"BRU-H700"),
	  SONY_BRC_Z700(SONY_BRC_Z700_MODEL_NUMBER,"BRC-Z700"),
	  SONY_BRC_Z330(SONY_BRC_Z330_MODEL_NUMBER,"BRC-Z330"),
	  SONY_ILME_FR7(SONY_ILME_FR7_MODEL_NUMBER,"ILME-FR7"),
    SONY_BRC_AM7( SONY_BRC_AM7_MODEL_NUMBER,  "BRC-AM7"),
    UNKNOWN(                           0,     "N/A");
	  private int modelNumber;
	  private String modelName;
	  
	  private SonyCameraModelType(int modelNumber, String modelName) {
	    this.modelNumber = modelNumber;
	    this.modelName = modelName;
	  }
	  
	  public String getName()
	  {
	    return this.modelName;
	  }
	  
	  public int getNumber() {
	    return this.modelNumber;
	  }
	  
	  /**
	   * Scans values() in declaration order and returns the first match, or UNKNOWN. Since UNKNOWN
	   * holds 0, a model number of 0 also yields UNKNOWN.
	   */
	  public static SonyCameraModelType getModelFromNumber(int modelNumber) {
	    SonyCameraModelType entry = SonyCameraModelType.UNKNOWN;
	    for(SonyCameraModelType model:SonyCameraModelType.values()) {
	      if(modelNumber == model.getNumber()) {
	        entry = model;
	        break;
	      }
	    }
	    return entry;
	  }
	};
	
	

	private static final int DATA_LENGTH = 7;
	private static final int START_INDEX = 2;
	
	public static final int SONY_VENDOR_CODE = 1;
  public static final int SONY_MODEL_PREFIX_MASK = 0xFF00;
  public static final int SONY_VALID_MODEL_PREFIX = 0x0500;
	
	/**
	 * Set once per instance; only isCorrectModel compares against it.
	 */
	private final int modelCode;   /* model number expected from the camera */

	/**
	 * 2 + 7 + 1 = 10: two leading bytes, seven data bytes, one trailing byte.
	 */
	private static final int MSG_LENGTH = DATA_LENGTH + START_INDEX + 1;
	
	public SonyBrcVersionMessageResponseProcessor(int modelCode) {
		this.modelCode = modelCode;
	}
	
	// only do basic check for general Sony Brc camera model
	private boolean isSonyBrcModel(int vendorCode, int modelNum)
  {
    // Passes any vendor-1 model from 0x0500 to 0x05FF; for 1311 = 0x051F, 0x051F & 0xFF00 =
    // 0x0500.
    if (vendorCode == SONY_VENDOR_CODE && (modelNum
        & SONY_MODEL_PREFIX_MASK) == SONY_VALID_MODEL_PREFIX)
    {
      return true;
    } else
    {
      return false;
    }
  }

	/**
	 * Exact match on both vendor code 1 and this instance's modelCode.
	 */
	private boolean isCorrectModel(int vendorCode, int modelNum)
	{
		if (vendorCode == SONY_VENDOR_CODE 
				&& modelNum == modelCode)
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
			
			// The 0xff00 mask removes sign extension after the shift, so byte 0x85 contributes
			// 0x8500 rather than a negative value.
			int vendorCode = (payload[index++] << 8 & 0xff00) + (payload[index++] & 0xff);
			int model      = (payload[index++] << 8 & 0xff00) + (payload[index++] & 0xff);
			int rom        = (payload[index++] << 8 & 0xff00) + (payload[index++] & 0xff);
			int socket     = (payload[index++]  & 0xff);
			
			// A model number outside the enum maps to UNKNOWN, which adds no name text.
			SonyCameraModelType modelType = SonyCameraModelType.getModelFromNumber(model);
			// formulate an optional name string based on model type
			String modelName = "";
			if (modelType != SonyCameraModelType.UNKNOWN)
			{
			  modelName = " (" + modelType.getName() + ")";
			}
			
			/* only convert to strings to avoid having all numbers */
			String modelStr = String.format("%s.%s%s.%s.%s", Integer.toHexString(vendorCode),
					Integer.toHexString(model),
					modelName,
					Integer.toHexString(rom),
					Integer.toHexString(socket));
			
			// Bytes 00 01, 05 0B, 01 20, 02 give vendor 1, model 0x50b with the enum name for 1291
			// in parentheses, rom 120 and socket 2. Comparing with the stored value keeps an
			// identical repeat reply from rewriting it.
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

				// Validity is re-evaluated only when the text changed, and only an exact vendor
				// and model match makes it true.
				cameraModel.setCamValidity(isCorrectModel(vendorCode, model), false);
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
			// For other lengths the stored text is the byte string from index 2 up to, but not
			// including, the last byte.
			String modelStr = IGenericCameraLogger.getByteString(
					Arrays.copyOfRange(payload, START_INDEX, payload.length - 1));
			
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

				// Any changed malformed reply clears validity.
				cameraModel.setCamValidity(false, false);
			}
			
			/* payload length doesn't meet criteria so revert camera information to indicate
			 * camera is no longer valid.
			 */
			
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", 
					oidStr, 
					null, 
					modelStr));
			
			// Thrown after the parameter, events and validity have all been updated.
			throw new MessageHandlerException("Sony BRC version message length " + payload.length 
					+ " doesn't match expected length.  Declaring device invalid. New version is " + modelStr);
		}
	}

}
