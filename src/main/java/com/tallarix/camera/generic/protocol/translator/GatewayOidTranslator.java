package com.tallarix.camera.generic.protocol.translator;

/**
 * Maps exactly one gateway oid to one device oid; the argument passed in is ignored, so each
 * instance must be registered only under its own oid.
 */
public class GatewayOidTranslator extends GatewayNoChangeTranslator {
	private final String gatewayOid;
	private final String deviceOid;
	
	/**
	 * GatewayOidTranslator constructor to assign the gateway oid and particular device oid the translator should handle
	 * @param gatewayOid
	 * @param deviceOid
	 */
	public GatewayOidTranslator(String gatewayOid, String deviceOid) {
		this.gatewayOid = gatewayOid;
		this.deviceOid = deviceOid;
	}
	
	@Override
	public String getDeviceParamOid(String gatewayParamOid) {
		return deviceOid;
	}

	@Override
	public String getGatewayParamOid(String deviceParamOid) {
		return gatewayOid;
	}

}
