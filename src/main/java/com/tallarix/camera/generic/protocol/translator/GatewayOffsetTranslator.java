/*
 * Shifts integer parameter values by a fixed offset, adding it on the way to the device and
 * subtracting it on the way back. The inherited oid mapping always pairs one gateway oid with one
 * device oid.
 */
package com.tallarix.camera.generic.protocol.translator;

public class GatewayOffsetTranslator extends GatewayOidTranslator {
	private final int offset;
	
	public GatewayOffsetTranslator(String gatewayOid, String deviceOid, int offset) {
		super(gatewayOid, deviceOid);
		this.offset = offset;
	}
	
	@Override
	public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
		if (requestedValue != null && requestedValue instanceof Integer) {
			int reqVal = (int) requestedValue;
			// For example, with offset 5 a requested 10 becomes 15, and convertValueFromDevice
			// turns a reported 15 back into 10; null or non-Integer input throws
			// IllegalArgumentException.
			return reqVal + offset;
		} else {
			throw new IllegalArgumentException("Request to convert value for device param " + deviceParamOid + " failed - requested value must be an integer");
		}
	}

	@Override
	public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
		if (reportedValue != null && reportedValue instanceof Integer) {
			int repVal = (int) reportedValue;
			return repVal - offset;
		} else {
			throw new IllegalArgumentException("Request to convert value from device param " + deviceParamOid + " failed - reported value must be an integer");
		}
	}
	
}
