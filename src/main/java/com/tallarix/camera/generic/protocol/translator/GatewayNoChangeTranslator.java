package com.tallarix.camera.generic.protocol.translator;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;

/**
 * Identity translator: oids and values pass through untouched, so a parameter with no specific
 * mapping reaches the device exactly as requested.
 */
public class GatewayNoChangeTranslator implements IGatewayTranslator {

	/**
	 * Default gateway translator that simply returns the parameter's oid and the values unchanged
	 */
	public GatewayNoChangeTranslator() {
		// Do nothing
	}
	
	@Override
	public String getDeviceParamOid(String gatewayParamOid) {
		return gatewayParamOid;
	}

	@Override
	public String getGatewayParamOid(String deviceParamOid) {
		return deviceParamOid;
	}

	@Override
	public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
		return requestedValue;
	}

	@Override
	public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
		return reportedValue;
	}
	
}
