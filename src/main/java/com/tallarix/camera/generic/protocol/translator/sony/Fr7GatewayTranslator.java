package com.tallarix.camera.generic.protocol.translator.sony;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;
import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;
import com.tallarix.camera.generic.protocol.translator.GatewayScaleTranslator;

import java.util.HashMap;

public class Fr7GatewayTranslator implements IGatewayTranslatorMap {
	/**
	 * Zoom velocity requests are multiplied by this on the way to the device and divided on the
	 * way back.
	 */
	private static final int VISCA_GW_ZOOM_VEL_SCALE = 4000;
	private static Fr7GatewayTranslator single = null;
	
	/**
	 * Creates an instance of Fr7GatewayTranslator
	 * @return instance of Fr7GatewayTranslator
	 */
	public static synchronized Fr7GatewayTranslator getGatewayTranslator() {
		if(single == null) {
			single = new Fr7GatewayTranslator();
		}
		return single;
	}
	
	private final HashMap<String, IGatewayTranslator> translatorMap;
	private final IGatewayTranslator defaultTranslator;
	
	/*
	 * private constructor to enforce Singleton pattern
	 */
	private Fr7GatewayTranslator() {
		translatorMap = new HashMap<>();
		defaultTranslator = new GatewayNoChangeTranslator();
		
		// Called from the constructor, so the map is filled before the singleton is published.
		populateMap();
	}
	
	/*
	 * Add the given translator to the translator map
	 */
	protected void addToMap(String gatewayOid, IGatewayTranslator translator) {
		translatorMap.put(gatewayOid, translator);
	}
	
	/*
	 * Populate the translators
	 */
	protected void populateMap() {
		addToMap("paintbox.autoexposure.mode", new Fr7AutoIrisGatewayTranslator());
		// Same oid on both sides: only the value is scaled, the name is unchanged.
		addToMap("ptzjoystick.vel.zoom", new GatewayScaleTranslator("ptzjoystick.vel.zoom", "ptzjoystick.vel.zoom", VISCA_GW_ZOOM_VEL_SCALE, true));
	}
	
	/**
	 * Remove the specified gateway param oid from the map
	 * 
	 * @param gatewayOid
	 */
	protected void removeFromMap(String gatewayOid) {
		translatorMap.remove(gatewayOid);
	}
	
	@Override
	public IGatewayTranslator getTranslator(String gatewayOid) {
		// Oids without an entry fall back to the pass-through translator, never null.
		if (translatorMap.containsKey(gatewayOid)) {
			return translatorMap.get(gatewayOid);
		} else {
			return defaultTranslator;
		}
	}

}
