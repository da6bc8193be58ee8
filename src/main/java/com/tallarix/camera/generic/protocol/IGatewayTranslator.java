/*
 * Converts parameter OIDs and values in both directions between gateway naming and device naming,
 * one parameter at a time.
 */
package com.tallarix.camera.generic.protocol;

public interface IGatewayTranslator {
  public String getDeviceParamOid(String gatewayParamOid);
  public String getGatewayParamOid(String deviceParamOid);
  public Object convertValueForDevice(String deviceParamOid, Object requestedValue);
  public Object convertValueFromDevice(String deviceParamOid, Object reportedValue);
}
