/*
 * Looks up the translator registered for a gateway OID.
 */
package com.tallarix.camera.generic.protocol;

public interface IGatewayTranslatorMap {
  public IGatewayTranslator getTranslator(String gatewayOid);
}
