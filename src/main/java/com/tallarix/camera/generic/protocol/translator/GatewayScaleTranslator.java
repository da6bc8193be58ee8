/*
 * Scales integer parameter values by a whole-number factor, paired with the inherited fixed oid
 * mapping. When scaleUp is true it multiplies toward the device and divides on the way back, and
 * when scaleUp is false it does the reverse; null or non-Integer values throw
 * IllegalArgumentException.
 */
package com.tallarix.camera.generic.protocol.translator;

public class GatewayScaleTranslator extends GatewayOidTranslator {
	private final int factor;
	private final boolean scaleUp;
	
	public GatewayScaleTranslator(String gatewayOid, String deviceOid, int factor, boolean scaleUp) {
		super(gatewayOid, deviceOid);
		this.factor = factor;
		this.scaleUp = scaleUp;
	}	
	
	@Override
	public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
		if (requestedValue != null && requestedValue instanceof Integer) {
			int reqVal = (int) requestedValue;
			int retVal;
			if (scaleUp) {
				retVal = reqVal * factor;
			} else {
				// Integer division truncates toward zero, so with factor 4000 a request of 9000
				// reaches the device as 2; a factor of 0 throws ArithmeticException here.
				retVal = reqVal / factor;
			}
			return retVal;
		} else {
			throw new IllegalArgumentException("Request to convert value for device param " + deviceParamOid + " failed - requested value must be an integer");
		}
	}

	@Override
	public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
		if (reportedValue != null && reportedValue instanceof Integer) {
			int repVal = (int) reportedValue;
			int retVal;
			if (scaleUp) {
				// Reading back drops the remainder: with factor 4000 a reported 9000 returns 2,
				// and the write direction would send that 2 as 8000.
				retVal = repVal / factor;
			} else {
				retVal = repVal * factor;
			}
			return retVal;
		} else {
			throw new IllegalArgumentException("Request to convert value from device param " + deviceParamOid + " failed - reported value must be an integer");
		}
	}
	
}
