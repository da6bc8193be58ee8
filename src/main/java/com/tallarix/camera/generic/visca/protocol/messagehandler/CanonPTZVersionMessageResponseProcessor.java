/*
 * Decodes the camera.version reply into a dotted hex string, stores it on the parameter, raises
 * change and update events, and marks the camera valid or invalid. A 10-byte reply is parsed as
 * fixed fields starting at byte 2. Any other length is stored as a raw byte string, the camera is
 * flagged invalid, and an exception is thrown once the events have gone out.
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
 * <p>Title: CanonPTZVersionMessageResponseProcessor</p>

 * <p>Description: Visca message response processor for use with the camera.version param.  Stores version in character format.
 * Validates version against known allowable settings - Canon PTZ. </p>
 *
 */
public class CanonPTZVersionMessageResponseProcessor implements
		IViscaMessageResponseProcessor {

	private static final int DATA_LENGTH=7;
	private static final int START_INDEX=2;
	private static final int MSG_LENGTH=10;
	private static final int VENDOR_ID=0;
	private static final int MODEL_ID=0;

	
	/**
	 * Returns true only when both decoded codes equal the expected constants; cameraModel is not
	 * read.
	 */
	private boolean isCorrectModel(int vendorId, int modelNum, AllInOneCameraModel cameraModel) {
		if (modelNum==MODEL_ID && vendorId==VENDOR_ID) {
			return true;
		} else {
			//CAMTODO - if the model ID doesn't match - do we try any options?  For now no.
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
		
		// Expected layout: two header bytes, then big-endian 16-bit vendor, model and ROM fields,
		// then one socket byte, with the final byte left unread.
		if (payload.length==MSG_LENGTH) {
			int index = START_INDEX;
			// The high byte is shifted and masked to 0xFF00 so that sign extension of a negative
			// byte is dropped, and the low byte is masked to 0xFF. E.g. bytes 0x01, 0x9A give
			// 0x019A = 410.
			int vendorCode = ((payload[index++]<<8) & 0xFF00) + (payload[index++] & 0xFF);
			int model = ((payload[index++]<<8) & 0xFF00) + (payload[index++] & 0xFF);
			int rom = ((payload[index++]<<8) & 0xFF00) + (payload[index++] & 0xFF);
			int socket = payload[index++] & 0xFF;
			String modelStr = String.format("%s.%s.%s.%s", Integer.toHexString(vendorCode),Integer.toHexString(model),Integer.toHexString(rom),Integer.toHexString(socket));
			String origVal = (String)param.getValue(0);
			// The write, the change event and the validity check run only when the string differs;
			// getValue(0) must return a non-null String here.
			if (!origVal.equals(modelStr)) {
				try {
					param.setValue(cameraModel.getDevice(), modelStr, 0, Param.UpdateType.Report);
				} catch (ParameterEncodingException e) {
					throw new MessageHandlerException("Message Processing failed to write new data "+modelStr+" to parameter "+oidStr+". ParameterEncodingException returned "+e);
				}
				cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", oidStr, null, modelStr));
				cameraModel.setCamValidity(isCorrectModel(vendorCode, model, cameraModel), false);
			}
			// Sent on every reply of the right length, whether or not the value changed.
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", oidStr, null, modelStr));
			return true;
		} else {
			// Copies from byte 2 up to but not including the last byte. A payload shorter than 3
			// bytes makes copyOfRange throw before any event.
			String modelStr = IGenericCameraLogger.getByteString(Arrays.copyOfRange(payload,START_INDEX,payload.length-1));
			String origVal = (String)param.getValue(0);
			if (!origVal.equals(modelStr)) {
				try {
					param.setValue(cameraModel.getDevice(), modelStr, 0, Param.UpdateType.Report);
				} catch (ParameterEncodingException e) {
					throw new MessageHandlerException("Message Processing failed to write new data "+modelStr+" to parameter "+oidStr+". ParameterEncodingException returned "+e);
				}
				cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", oidStr, null, modelStr));
				// On this path, validity is cleared only when the stored string changed.
				cameraModel.setCamValidity(false, false);
			}
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", oidStr, null, modelStr));
			// Thrown after the events so that listeners still receive the raw value.
			throw new MessageHandlerException("Canon PTZ version message length "+payload.length+" doesn't match expected length.  Declaring device invalid. New version is "+modelStr);
		}
	}


}
