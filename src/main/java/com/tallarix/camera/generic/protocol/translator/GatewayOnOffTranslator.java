package com.tallarix.camera.generic.protocol.translator;

/**
 * Gateway side uses 2 for on and 3 for off; device side uses 1 and 0.
 */
public class GatewayOnOffTranslator extends GatewayNoChangeTranslator {
	/**
	 * Handle conversion OnOff (value is on/oFF) to viscaOnOff value
	 * (VISCA_ON/OFF values)
	 * 
	 * @param deviceParamOid
	 * @param requestedValue
	 * @return return the VISCA OnOff value for OnOff parameter values, null is
	 *         returned for invalid values
	 */
	@Override
	public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
		if (requestedValue instanceof Integer) {
			int reqVal = (int) requestedValue;
			if (reqVal == 2) {// On
				return 1;
			} else if (reqVal == 3) {// off
				return 0;
			} else {
				// Integers other than 2 or 3 map to null, while a non-Integer (including null)
				// throws.
				return null;
			}
		}else {
			throw new IllegalArgumentException("Invalid requested value for " + deviceParamOid + " at VISCA gateway for OnOffTranslatora");
		}
	}

	/**
	 * Handle conversion from VISCA OnOff value to OnOff (value is on/oFF)
	 * 
	 * @param deviceParamOid
	 * @return return the OnOff value for VISCA OnOff values, null is
	 *         returned for invalid values
	 */
	@Override
	public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
		if (reportedValue instanceof Integer) {
			int repVal = (int) reportedValue;
			if (repVal == 1) { // On
				// Returned as a byte, not an Integer, so callers comparing against boxed Integers
				// will not match.
				return (byte) 2;
			} else if (repVal == 0) { // off
				return (byte) 3;
			} else {
				return null;
			}
		}else {
			throw new IllegalArgumentException("Invalid reported value for " + deviceParamOid + " at VISCA gateway for OnOffTranslator");
		}
	}
	
}
