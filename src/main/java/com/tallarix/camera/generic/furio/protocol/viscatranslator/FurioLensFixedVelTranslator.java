/*
 * Supplies one fixed lens velocity to a single device parameter whatever gateway value is
 * requested, with the sign optionally flipped; it only maps in the gateway-to-device direction.
 */
package com.tallarix.camera.generic.furio.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.gear.param.Param;

public class FurioLensFixedVelTranslator implements IGatewayTranslator {

  private final String deviceOid;
  private final Param<?> fixedVelParam;
  /**
   * Holds -1 when inverted and 1 otherwise, so a stored speed of 5 goes out as -5 or as 5.
   */
  private final int velMult;
  
  public FurioLensFixedVelTranslator(String deviceOid, Param<?> fixedVelParam, boolean invert) {
    this.deviceOid = deviceOid;
    this.fixedVelParam = fixedVelParam;    
    if (invert) {
      velMult = -1;
    }
    else {
      velMult = 1;
    }
  }
  
  @Override
  public String getDeviceParamOid(String gatewayParamOid) {
    return deviceOid;
  }

  @Override
  public String getGatewayParamOid(String deviceParamOid) {
    return null;
  }

  @Override
  public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
    // The requested value is ignored; the cast throws ClassCastException unless the parameter's
    // first value is an Integer.
    return ((Integer)fixedVelParam.getValue(0)) * velMult;
  }

  @Override
  public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
    return null;
  }

}
