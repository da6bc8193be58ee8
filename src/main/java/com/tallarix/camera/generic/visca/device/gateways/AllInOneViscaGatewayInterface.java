/*
 * Routes VISCA gateway set and get requests to an AllInOneDevice: each gateway OID is mapped
 * through a translator to a device parameter, checked against device state, converted, and then
 * either sent as a camera model request or read back and converted for the gateway. Set requests
 * branch by device OID into preset store, cut or delete, PTZ control (enabling the session first
 * when it is not active), paint control or general camera settings requests. One configuration
 * parameter decides whether set requests for auto focus are refused; configParamsChanged rereads
 * it and is first run from the constructor, after the superclass has stored the device.
 */
package com.tallarix.camera.generic.visca.device.gateways;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.GenericViscaGatewayInterface;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponse;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponseType;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.CameraSettingsRequest;
import com.tallarix.camera.generic.device.model.requests.CutPresetRequest;
import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.gear.param.Param;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllInOneViscaGatewayInterface extends GenericViscaGatewayInterface {
    /**
     * Volatile so that a value written in configParamsChanged becomes visible to whichever thread
     * later handles a set request, without locking.
     */
    private volatile boolean blockAutoFocus = false;
    
    /**
     * Reported by getViscaConfigParams; its single key is the same one read in
     * configParamsChanged.
     */
    private List<String> VISCA_CONFIG_PARAMS = Arrays.asList(
            "params.gateway.visca.block.auto");
    
    public AllInOneViscaGatewayInterface(AllInOneDevice device) {
        super(device, device.getProtocolAdapter().getViscaGatewayTranslator());
        // Runs after super so getDevice can return the device, and so the flag reflects the stored
        // parameter instead of its default of false.
        configParamsChanged();
    }

    @Override
    protected AllInOneDevice getDevice() {
        return (AllInOneDevice)super.getDevice();
    }
    
    protected boolean getBlockAutoFocus() {
        return this.blockAutoFocus;
    }
    
    @Override
    public List<String> getViscaConfigParams() {
        return VISCA_CONFIG_PARAMS;
    }
    
    @Override
    public void configParamsChanged() {
        // A null result is treated as a missing parameter: an error is logged and the current flag
        // is left unchanged.
        Integer blockAuto = getDevice().getIntValueFromParam("params.gateway.visca.block.auto", 0, false);
        if (blockAuto != null) {
            // Only the value 1 turns blocking on; 0, 2 or any other value turns it off, and the
            // info log is written only when the flag actually changes.
            boolean newBlockAutoFocus = (blockAuto == 1);
            if (newBlockAutoFocus != blockAutoFocus) {
                blockAutoFocus = newBlockAutoFocus;
                getDevice().getLogger().info("Visca Gateway Block Auto Focus set to " + (blockAutoFocus ? "ON" : "OFF"));
            }
        } else {
            getDevice().getLogger().error("Unable to locate parameter for Visca Gateway Block Auto Focus setting " + "params.gateway.visca.block.auto");
        }
    }
    
    @Override
    public ViscaGatewayResponseType handleViscaGatewaySetRequest(String gatewayOid,
            Object gatewayValue, ISessionId sessionId) {
        // Every branch below assigns resp, so the method never returns null.
        ViscaGatewayResponseType resp = null;
        IGatewayTranslator translator = getTranslatorForOid(gatewayOid);
        if (translator != null) {
            String deviceOid = translator.getDeviceParamOid(gatewayOid);
            Param<?> deviceParam = getDevice().locateParam(deviceOid);
            ICameraModel cameraModel = getDevice().getCameraModel();
            // Checks run in order (offline, unknown parameter, read-only access 0, not executable
            // now, null value), and the first one that fails decides the response without trying
            // the rest.
            if (!getDevice().isOnline()) {
                logSetError(gatewayOid, "camera not connected.");
                resp = ViscaGatewayResponseType.NotExecutable;
            } else if (deviceParam == null) {
                logSetError(gatewayOid, "linked to invalid parameter " + deviceOid + " for this device.");
                resp = ViscaGatewayResponseType.NotSupported;
            } else if (deviceParam.getAccess() == 0) {
                logSetError(gatewayOid, "linked to parameter " + deviceOid + " which is read only.");
                resp = ViscaGatewayResponseType.NotExecutable;
            } else if (!cameraModel.checkCommandExecutable(deviceOid)) {
                logSetError(gatewayOid,  "linked to parameter " + deviceOid + " which is not executable at this time.");
                resp = ViscaGatewayResponseType.NotExecutable;
            } else if (gatewayValue == null) {
                logSetError(gatewayOid, "new value is null");
                resp = ViscaGatewayResponseType.SyntaxError;
            } else {
                // A null conversion result is reported as SyntaxError before any preset, block or
                // validation check is reached.
                Object reqValue = translator.convertValueForDevice(deviceOid, gatewayValue);
                if (reqValue == null) {
                    logSetError(gatewayOid, "failed to convert value " + gatewayValue + " for device parameter " + deviceOid);
                    resp = ViscaGatewayResponseType.SyntaxError;
                } else if (deviceOid.startsWith("camera.preset")) {
                    resp = handlePresetRequest(deviceOid, reqValue, sessionId);
                } else if (getBlockAutoFocus() && deviceOid.equals("ptzjoystick.focus.auto_on")) {
                    logSetError(gatewayOid, "Set requests through gateway are blocked.");
                    resp = ViscaGatewayResponseType.NotExecutable;
                } else if (!getDevice().validateParamChange(deviceParam, reqValue)) {
                    logSetError(gatewayOid, "new value " + gatewayValue + " is invalid when converted to request to set " + deviceOid + " to " + reqValue);
                    resp = ViscaGatewayResponseType.SyntaxError;
                } else {
                    Map<String, Object> cmdArgs = new HashMap<String, Object>();
                    cmdArgs.put(deviceOid, reqValue);
                    
                    ICameraModelRequest request;
                    // For a PTZ parameter on an inactive session, an enable request is executed
                    // first; its response is not checked, so the control request is sent either
                    // way.
                    if (GenericProtocolAdapter.isPtzControlParameter(deviceOid)) {
                        if (!getDevice().isActiveSession(sessionId)) {
                            //session is not active, enable PTZ control for it first
                            PtzControlEnableRequest enableRequest = new PtzControlEnableRequest(sessionId, true, false);
                            cameraModel.executeRequest(enableRequest);
                        }
                        request = new PtzControlRequest(cmdArgs, sessionId);
                    } else if (GenericProtocolAdapter.isPaintControlParameter(deviceOid)) {
                        request = new PaintControlRequest(cmdArgs, sessionId);
                    } else {
                        request = new CameraSettingsRequest(cmdArgs, sessionId);
                    }
                    // Any unsuccessful response is logged with its message and returned to the
                    // gateway as SyntaxError.
                    ICameraModelResponse response = cameraModel.executeRequest(request).getResponse();
                    if (response.isSuccess()) {
                        resp = ViscaGatewayResponseType.Done;
                    } else {
                        logSetError(gatewayOid, "request to change parameter " + deviceOid + " on device to " + reqValue + " failed with message " + response.getMessage());
                        resp = ViscaGatewayResponseType.SyntaxError;
                    }
                }
            }
        } else {
            logSetError(gatewayOid, "Not translator for this requested OID.");
            resp = ViscaGatewayResponseType.NotExecutable;
        }
        
        return resp;
    }
    
    @Override
    public ViscaGatewayResponse handleViscaGatewayGetRequest(String gatewayOid,
            Object target, ISessionId sessionId) {
        // Mirrors the set path but reads the parameter instead of writing it; there are no access,
        // executable or auto focus checks here.
        ViscaGatewayResponseType resp = null;
        Object respVal = null;
        IGatewayTranslator translator = getTranslatorForOid(gatewayOid);
                
        if (translator != null) {
            String deviceOid = translator.getDeviceParamOid(gatewayOid);
            Param<?> deviceParam = getDevice().locateParam(deviceOid);
            if (!getDevice().isOnline()) {
                logSetError(gatewayOid, "camera not connected.");
                resp = ViscaGatewayResponseType.NotExecutable;
            } else if (deviceParam == null) {
                logSetError(gatewayOid, "invalid parameter " + deviceOid + " for this device.");
                resp = ViscaGatewayResponseType.NotSupported;
            } else {
                //read current value
                Object deviceVal = deviceParam.getValue(0);
                if (deviceVal != null) {
                    respVal = translator.convertValueFromDevice(deviceOid, deviceVal);
                    if (respVal != null) {
                        resp = ViscaGatewayResponseType.Done;
                    } else {
                        logSetError(gatewayOid, "unable to translate value " + deviceVal + " from " + deviceOid);
                        resp = ViscaGatewayResponseType.SyntaxError;
                    }
                } else {
                    logSetError(gatewayOid, "failed to read current value for parameter " + deviceOid);
                    resp = ViscaGatewayResponseType.SyntaxError;
                }
            }
        } else {
            logSetError(gatewayOid, "Not translator for this requested OID.");
            resp = ViscaGatewayResponseType.NotExecutable;
        }
        
        // On any failure the response carries the error type together with a null value.
        return new ViscaGatewayResponse(resp, respVal);
    }
    
    /**
     * Defaults to SyntaxError, which is returned unless a request is built and its response
     * reports success.
     */
    protected ViscaGatewayResponseType handlePresetRequest(String presetOid, Object target, ISessionId sessionId) {
        ViscaGatewayResponseType result = ViscaGatewayResponseType.SyntaxError;
        int targetShotId = -1;
        
        // The target must already be an Integer after conversion; it is passed to the request
        // under the key posid.
        if ((target != null) && (target instanceof Integer)) {
            targetShotId = ((Integer)target);
            Map<String, Object> cmdArgs = new HashMap<String, Object>();
            cmdArgs.put("posid", targetShotId);
            
            ICameraModel model = getDevice().getCameraModel();
            ICameraModelRequest request = null;
            if (presetOid.equals("camera.preset.set")) {
                // Storing a preset also passes a default name taken from getRemoteShotName.
                cmdArgs.put("dfltName", getRemoteShotName());
                request = new StorePresetRequest(cmdArgs, sessionId);
            } else if (presetOid.equals("camera.preset.cut")) {
                request = new CutPresetRequest(cmdArgs, sessionId);
            } else if (presetOid.equals("camera.preset.reset")) {
                request = new DeletePresetRequest(cmdArgs, sessionId);
            } else {
                // An unrecognised preset OID is logged and no request is built, so the default
                // SyntaxError is returned.
                logSetError(presetOid, "Invalid parameter when handling local preset request");
            }
            if (request != null) {
                ICameraModelResponse response = model.executeRequest(request).getResponse();
                // A failed preset response is not logged here and leaves the result at
                // SyntaxError.
                if (response.isSuccess()) {
                    result = ViscaGatewayResponseType.Done;
                }
            }
        } else {
            logSetError(presetOid, "Target is not an integer when handling local preset request");
        }
        return result;
    }
}
