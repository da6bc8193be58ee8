/*
 * Links the gateway's auto-exposure mode parameter to the device's auto-iris on/off parameter.
 * Only two mode values are translated, and any other value or non-Integer input yields null
 * instead of an exception.
 */
package com.tallarix.camera.generic.protocol.translator.sony;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;

public class Fr7AutoIrisGatewayTranslator implements IGatewayTranslator {
	private final static int FULL_AUTO = 0;
	private final static int MANUAL = 3;

	private final static int SONY_ON = 2;
	private final static int SONY_OFF = 3;
	
	/**
	 * Both oid lookups ignore their argument and always return the fixed parameter name.
	 */
	@Override
	public String getDeviceParamOid(String gatewayParamOid) {
		return "paintbox.iris.auto_on";
	}

	@Override
	public String getGatewayParamOid(String deviceParamOid) {
		return "paintbox.autoexposure.mode";
	}

	@Override
	public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
			if (requestedValue instanceof Integer) {
				int reqVal = ((int) requestedValue);
				// Mode 0 maps to 2 and mode 3 maps to 3, and convertValueFromDevice applies the
				// inverse.
				if (reqVal == FULL_AUTO) {
					return SONY_ON;
				} else if (reqVal == MANUAL) {
					return SONY_OFF;
				} else {
					return null;
				}
			} else {
				return null;
			}
	}

	@Override
	public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
			if (reportedValue instanceof Integer) {
				int repVal = ((int) reportedValue);
				if (repVal == SONY_ON) {
					return FULL_AUTO;
				} else if (repVal == SONY_OFF) {
					return MANUAL;
				} else {
					return null;
				}
			} else {
				return null;
			}
	}
	
}
