/*
 * Holds the one lookup table that maps joystick gateway OIDs to the translators used when
 * velocity, enable and fixed-speed values pass to a Furio device. getGatewayTranslator creates the
 * instance lazily. Its constructor fills the map once through populateMap. Callers then fetch a
 * translator by OID with getTranslator.
 */
package com.tallarix.camera.generic.furio.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;
import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;
import com.tallarix.camera.generic.protocol.translator.GatewayOnOffTranslator;
import com.tallarix.camera.generic.protocol.translator.GatewayScaleTranslator;

import java.util.HashMap;

public class FurioViscaGatewayTranslator implements IGatewayTranslatorMap {
  
  /**
   * Scale factors handed to the translators below: zoom uses 14, focus uses the same magnitude
   * with the opposite sign, and pan/tilt uses 4.
   */
  public static final int VISCA_GW_ZOOM_VEL_SCALE = 7 * 2;
  public static final int VISCA_GW_FOCUS_VEL_SCALE = -7 * 2;
  public static final int VISCA_GW_PANTILT_VEL_SCALE = 2 * 2;
  
  /**
   * Synchronized on the class so that concurrent first calls cannot build two instances; every
   * later call returns the same object.
   */
  public static synchronized FurioViscaGatewayTranslator getGatewayTranslator() {
    if (single == null) {
      single = new FurioViscaGatewayTranslator();
    }
    return single;
  }
  
  private final HashMap<String, IGatewayTranslator> translatorMap;
  private static FurioViscaGatewayTranslator single;
  
  private FurioViscaGatewayTranslator() {
    translatorMap = new HashMap<>();
    populateMap();
  }
  
  protected void addToMap(String gatewayOid, IGatewayTranslator translator) {
    translatorMap.put(gatewayOid, translator);
  }
  
  protected void removeFromMap(String gatewayOid) {
    translatorMap.remove(gatewayOid);
  }
  
  protected void populateMap() {
    // One pass-through instance is shared by all four fixed-speed zoom and focus entries.
    GatewayNoChangeTranslator noChange = new GatewayNoChangeTranslator();
    addToMap("ptzjoystick.vel.pantilt", new FurioPanTiltVelTranslator(VISCA_GW_PANTILT_VEL_SCALE));    
    addToMap("ptzjoystick.vel.zoom", new GatewayScaleTranslator("ptzjoystick.vel.zoom", "ptzjoystick.vel.zoom", VISCA_GW_ZOOM_VEL_SCALE, true));
    addToMap("ptzjoystick.vel.zoom.tele.fixed", noChange);
    addToMap("ptzjoystick.vel.zoom.wide.fixed", noChange);

    addToMap("ptzjoystick.vel.focus", new GatewayScaleTranslator("ptzjoystick.vel.focus", "ptzjoystick.vel.focus", VISCA_GW_FOCUS_VEL_SCALE, true));
    addToMap("ptzjoystick.vel.focus.far.fixed", noChange);
    addToMap("ptzjoystick.vel.focus.near.fixed", noChange);
    
    addToMap("ptzjoystick.enable", new GatewayOnOffTranslator());
  }

  @Override
  public IGatewayTranslator getTranslator(String gatewayOid) {
    // Returns null for any OID that populateMap did not add.
    return translatorMap.get(gatewayOid);
  }

}
