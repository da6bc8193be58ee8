/*
 * Contract for per-parameter decoders: given the camera model, the OID string, the raw reply bytes
 * and a target, a processor updates the model and either returns a result or throws
 * MessageHandlerException.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

/**
 * <p>Title: IViscaMessageResponseProcessor</p>

 * <p>Description: Behaviour of Visca Message Response processors (i.e. classes that process responses from devices
 * for a specific Parameter).</p>
 *
 */
public interface IViscaMessageResponseProcessor {

	public boolean processResponse(AllInOneCameraModel cameraModel, String oidStr, byte[] payload, int target) throws MessageHandlerException;
}
