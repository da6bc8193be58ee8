/*
 * Scales combined pan/tilt velocities between gateway and device. Each direction unpacks the
 * integer with FurioProtocolAdapter's pan and tilt getters, scales both parts by the same factor
 * and repacks them. OID mapping is inherited unchanged from GatewayNoChangeTranslator.
 */
package com.tallarix.camera.generic.furio.protocol.viscatranslator;

import com.tallarix.camera.generic.furio.protocol.FurioProtocolAdapter;
import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

public class FurioPanTiltVelTranslator extends GatewayNoChangeTranslator {

  private final int velScaleFactor;

  public FurioPanTiltVelTranslator(int velScaleFactor) {
    this.velScaleFactor = velScaleFactor;
  }

  @Override
  public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
    // Null also fails the instanceof test, so any non-Integer input ends in
    // IllegalArgumentException.
    if ((requestedValue != null) && (requestedValue instanceof Integer)) {
      int combInVal = (Integer)requestedValue;
      int panInVal = FurioProtocolAdapter.getPanFromCombinedVel(combInVal);
      int tiltInVal = FurioProtocolAdapter.getTiltFromCombinedVel(combInVal);
      // Multiplies both axes; with the factor of 4 that the gateway map uses, a pan of 3 goes out
      // as 12.
      return FurioProtocolAdapter.getCombinedVelFromPanTilt(panInVal * velScaleFactor, tiltInVal * velScaleFactor);
    }
    else {
      throw new IllegalArgumentException("Request to convert value for device param " +
          deviceParamOid + " failed - requested value must be an integer");
    }
  }

  @Override
  public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
    if ((reportedValue != null) && (reportedValue instanceof Integer)) {
      int combInVal = (Integer)reportedValue;
      int panInVal = FurioProtocolAdapter.getPanFromCombinedVel(combInVal);
      int tiltInVal = FurioProtocolAdapter.getTiltFromCombinedVel(combInVal);
      // Integer division truncates toward zero, so with factor 4 a device pan of 13 reports 3 and
      // a round trip can lose the remainder; a factor of 0 throws ArithmeticException.
      return FurioProtocolAdapter.getCombinedVelFromPanTilt(panInVal / velScaleFactor, tiltInVal / velScaleFactor);
    }
    else {
      throw new IllegalArgumentException("Request to convert value from device param " +
          deviceParamOid + " failed - reported value must be an integer");
    }
  }

}
