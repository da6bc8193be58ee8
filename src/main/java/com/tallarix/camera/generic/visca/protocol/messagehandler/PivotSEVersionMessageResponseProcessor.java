/*
 * Parses the 13-byte camera.version reply into five big-endian 16-bit fields (model, arm, cam,
 * motor, fpga) and renders them as a dotted hex string stored on the parameter. Model code 2 marks
 * the camera valid, and the four firmware fields are then checked against minimums to set the
 * up-to-date flag. Any other length stores a raw byte dump, marks the camera invalid, sends the
 * update event and throws.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Arrays;

/**
 * <p>Title: PivotSEVersionMessageResponseProcessor</p>

 * <p>Description: Visca message response processor for use with the camera.version param. Decoder for
 * Pivot SE length string.
 * 	@see ViscaAsciiMessageResponseProcessor for processor for 4 byte ascii encoded firmware versions.</p>
 *
 */
public class PivotSEVersionMessageResponseProcessor implements
		IViscaMessageResponseProcessor {

	/**
	 * Two header bytes, five two-byte fields (10 bytes), and one trailing byte.
	 */
	private static final int MSG_LENGTH=13;
	private static final int START_INDEX=2;
	public static final int PIVOT_SE_MODEL_CODE=2;
	/**
	 * Fields are consecutive byte pairs from byte 2: model 2–3, arm 4–5, cam 6–7, motor 8–9, fpga
	 * 10–11.
	 */
	private static final int MODEL_INDEX=START_INDEX;
	private static final int ARM_INDEX=START_INDEX+2;
	private static final int CAM_INDEX=START_INDEX+4;
	private static final int MOTOR_INDEX=START_INDEX+6;
	private static final int FPGA_INDEX=START_INDEX+8;
	
	/**
	 * Compared against the decoded integers, not against the hex text stored in the parameter.
	 */
	private static final int MIN_VALID_CAM_VERSION = 301;
	private static final int MIN_VALID_ARM_VERSION = 554;
	private static final int MIN_VALID_MD_VERSION = 524;
	private static final int MIN_VALID_FPGA_VERSION = 1355;
	
	/**
	 * Only the model code decides validity.
	 */
	private boolean isValidModel(int modelNum, int camVersion) {
		if (modelNum==PIVOT_SE_MODEL_CODE) {
			return true;
		} else {
			//CAMTODO - if the model ID doesn't match - do we try any options?  For now no.
			return false;
		}
	}
	
	/**
	 * All four must meet their minimum. E.g. arm 554, cam 301, motor 524 and fpga 1354 fail on
	 * fpga alone.
	 */
	private boolean isFirmwareUpToDate(int arm, int cam, int motor, int fpga) {
		if (arm>=MIN_VALID_ARM_VERSION && cam>=MIN_VALID_CAM_VERSION && motor>=MIN_VALID_MD_VERSION && fpga>=MIN_VALID_FPGA_VERSION) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean processResponse(AllInOneCameraModel cameraModel, String oidStr,
			byte[] payload, int target) throws MessageHandlerException {
		Param<?> param = cameraModel.getDevice().locateParam(OIDUtils.getFrom(oidStr));
		if (param==null) {
			throw new MessageHandlerException("Message Processing failed - invalid parameter "+oidStr);
		}
		
		if (payload.length==MSG_LENGTH) {
			// Bytes 0x00 0x02 decode to model 2, the valid code.
			int model = ((payload[MODEL_INDEX]<<8) & 0xFF00) + (payload[MODEL_INDEX+1] & 0xFF);

			int arm = ((payload[ARM_INDEX]<<8) & 0xFF00) + (payload[ARM_INDEX+1] & 0xFF);
			int cam = ((payload[CAM_INDEX]<<8) & 0xFF00) + (payload[CAM_INDEX+1] & 0xFF);
			int motor = ((payload[MOTOR_INDEX]<<8) & 0xFF00) + (payload[MOTOR_INDEX+1] & 0xFF);
			int fpga = ((payload[FPGA_INDEX]<<8) & 0xFF00) + (payload[FPGA_INDEX+1] & 0xFF);
			
			// Unpadded hex, so cam 301 appears as "12d" and fpga 1355 as "54b".
			String modelStr = String.format("%s.%s.%s.%s.%s", Integer.toHexString(model),Integer.toHexString(arm),Integer.toHexString(cam),Integer.toHexString(motor),Integer.toHexString(fpga));
			String origVal = (String)param.getValue(0);
			// The write and CAMCHANGE happen only on change, and the event is sent only if
			// setValue did not throw.
			if (!origVal.equals(modelStr)) {
				try {
					param.setValue(cameraModel.getDevice(), modelStr, 0, Param.UpdateType.Report);
					cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", oidStr, null, modelStr));
				} catch (ParameterEncodingException e) {
					throw new MessageHandlerException("Message Processing failed to write new data "+modelStr+" to parameter "+oidStr+". ParameterEncodingException returned "+e);
				}
			}
			// Validity and the firmware flag are set on every reply of the right length, not only
			// on change. For a wrong model, the firmware flag is left as it was.
			if (isValidModel(model,cam)) {
				cameraModel.setCamValidity(true, false);
				if (isFirmwareUpToDate(arm,cam,motor,fpga)) {
					cameraModel.setFirmwareUpToDate(true);
				} else {
					cameraModel.setFirmwareUpToDate(false);
				}
			} else {
				cameraModel.setCamValidity(false, false);
			}
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", oidStr, null, modelStr));
			return true;
		} else {
			// Copies from byte 2 up to but not including the last byte; fewer than 3 bytes makes
			// copyOfRange throw.
			String modelStr = IGenericCameraLogger.getByteString(Arrays.copyOfRange(payload,START_INDEX,payload.length-1));
			String origVal = (String)param.getValue(0);
			if (!origVal.equals(modelStr)) {
				try {
					param.setValue(cameraModel.getDevice(), modelStr, 0, Param.UpdateType.Report);
					cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", oidStr, null, modelStr));
				} catch (ParameterEncodingException e) {
					throw new MessageHandlerException("Message Processing failed to write new data "+modelStr+" to parameter "+oidStr+". ParameterEncodingException returned "+e);
				}
			}
			// Invalid is set on every wrong-length reply, even when the stored string did not
			// change.
			cameraModel.setCamValidity(false, false);
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", oidStr, null, modelStr));
			// Thrown after the events so that listeners have already seen the raw value.
			throw new MessageHandlerException("PivotCam-SE version message length "+payload.length
					+ " doesn't match expected length.  Declaring device invalid. New version is "+modelStr);
		}
	}

}
