/*
 * Supplies one shared map whose lookup returns the same pass-through translator for every gateway
 * oid, so oids and values pass unchanged.
 */
package com.tallarix.camera.generic.protocol.translator;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;

public class NoChangeGatewayTranslator implements IGatewayTranslatorMap {
	private static NoChangeGatewayTranslator single = null;
	
	/**
	 * Creates an instance of NoChangeGatewayTranslator
	 * @return instance of NoChangeGatewayTranslator
	 */
	public static synchronized NoChangeGatewayTranslator getGatewayTranslator() {
		// The instance is built on the first call, and synchronization keeps concurrent first
		// calls from building two.
		if(single == null) {
			single = new NoChangeGatewayTranslator();
		}
		return single;
	}
	
	private final IGatewayTranslator defaultTranslator = new GatewayNoChangeTranslator();
	
	@Override
	public IGatewayTranslator getTranslator(String gatewayOid) {
		return defaultTranslator;
	}

}
