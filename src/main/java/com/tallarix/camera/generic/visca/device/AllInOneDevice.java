package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericDeviceCommandMapper;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.CameraPresetRequest;
import com.tallarix.camera.generic.device.model.requests.CameraSettingsRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.device.gateways.AllInOneFurioGatewayInterface;
import com.tallarix.camera.generic.visca.device.gateways.AllInOneViscaGatewayInterface;
import com.tallarix.camera.generic.visca.device.model.AllInOneBankManager;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;
import com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link GenericCameraDevice} sub-class for Protocol Adapters supporting
 * "All-In-One" type cameras.
 */
public abstract class AllInOneDevice extends GenericCameraDevice {

    /**
     * Comms status values are single-bit flags (powers of two), so several states can be combined
     * in one mask and tested independently.
     */
    public static final int COMMS_STATUS_GOOD_SET = 1;
    public static final int COMMS_STATUS_INTERMITTENT_SET = 2;
    public static final int COMMS_STATUS_POOR_SET = 4;
    public static final int COMMS_STATUS_BAD_SET = 8;
    public static final int COMMS_STATUS_OFFLINE_SET = 16;
    public static final int COMMS_STATUS_STANDBY_SET = 32;
    public static final int COMMS_STATUS_CONNECTERR_SET = 64;
    public static final int COMMS_STATUS_ERROR_SET = 128;
    public static final int COMMS_STATUS_CLOSED_SET = 256;
    public static final int COMMS_STATUS_INVALID_CAM_SET = 512;
    public static final int COMMS_STATUS_AUTH_FAILED_SET = 1024;

    private Constraint lastShutterConstraint;
    
    static {
        
        // Store tags mark which parameter groups are stored (true) or excluded (false); banks and
        // shot data are kept, setup, config and model data are not.
        storeTags.put("setup", false);
        storeTags.put("config", false);
        storeTags.put("banks", true);
        storeTags.put("shot", true);
        storeTags.put("model", false);
    }
    
    /**
     * Logger is fetched once per instance at construction time.
     */
    private IGenericCameraLogger log = getLogger();

    /**
     * Constructor.
     * @param slotNumber  unique number for the device on the Host.
     * @param rootCtx the {@link GenericCameraFrame} the device belongs to.
     * @param cxSettings {@link ConnectionSettings} instance.
     */
    public AllInOneDevice(int slotNumber, GenericCameraFrame rootCtx, ConnectionSettings cxSettings) {
        super(slotNumber, rootCtx, cxSettings);
    }
    
    // Each model narrows the adapter to its own AllInOneProtocolAdapter.
    @Override
    public abstract AllInOneProtocolAdapter getProtocolAdapter();

    @Override
    protected GenericDeviceCommandMapper getCommandMapper() {
        return AllInOneDeviceCommandMapper.getCommandMapper();
    }

    @Override
    protected ICameraModel createCameraModel() {
        return new AllInOneCameraModel(this);
    }

    @Override
    public AllInOneCameraModel getCameraModel() {
        return (AllInOneCameraModel) super.getCameraModel();
    }

    @Override
    protected List<String> getBankConfigParamList() {
        // Bank configuration parameters come from the fixed list in AllInOneBankManager.
        return Arrays.asList(AllInOneBankManager.BANK_CONFIG_DATA);
    }

    @Override
    protected void initViscaGatewayInterface() {
        setViscaGatewayInterface(new AllInOneViscaGatewayInterface(this));
    }
    
    @Override
    protected void initFurioGatewayInterface() {
        setFurioGatewayInterface(new AllInOneFurioGatewayInterface(this));
    }
    
    @Override
    protected boolean supportsViscaGatewayInterface() {
        return true;
    }
    
    @Override
    protected boolean supportsFurioGatewayInterface() {
        return true;
    }
    
    @Override
    public boolean supportsTallyInterface() {
        return true;
    }
    
    @Override
    public void setOnline(boolean newState) {

        // update the comms status 
        if (getProtocolAdapter() != null) {
            // Comms status is only updated once a protocol adapter exists; the base class online
            // state is updated either way.
            if (newState == true) {
                setCommsStatus(COMMS_STATUS_GOOD_SET, true, true);
            } else {
                setCommsStatus(COMMS_STATUS_OFFLINE_SET, true, true);
            }
        }
        
        super.setOnline(newState);
    }

    @Override
    public void setCommsGood(boolean isGood) {
        // The bad status bit is set when comms are not good and cleared when they are.
        setCommsStatus(COMMS_STATUS_BAD_SET, !isGood, false);
    }
    
    /**
     * Authentication state changes are ignored by default.
     */
    public void setCommsAuth(boolean isValid) {
    }
    
    @Override
    public boolean processCameraParamChangeRequest(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
        
        boolean pxDone = false;
        String oidStr = param.getOid().getStrOID();
        
        // Handle parameter change for numeric parameters.
        if (param instanceof ParamNumber) {
            // The raw value is converted by the parameter into its simple numeric form before any
            // handler sees it.
            Number iVal = (Number)((Param) param).toSimpleObject(newValue);
            boolean doRequest = false;
            Param<?> toCameraParam = param;
            Object toCameraVal = iVal;
            
            boolean isPtzControl = false;
            boolean isPaintControl = false;
            boolean isPreset = false;
            switch (oidStr) {
            case "camera.noisereduction.2d":
            case "camera.noisereduction.3d":
                GenericCameraCommand toCameraCommand = handleNoiseReductionRequest(param, iVal);
                if (toCameraCommand != null) {
                    toCameraParam = getParam(OIDUtils.getFrom(toCameraCommand.getOidString()));
                    toCameraVal = toCameraCommand.getValue();
                }
                // Noise reduction is always sent; with the default hook returning null, the
                // original parameter and value are sent unchanged.
                doRequest = true;
                break;
                
            case "camera.tally":
            case "camera.tally.on":
                toCameraCommand = handleTallyRequest(param, iVal);
                // A null tally command means the handler has dealt with the change itself, so it
                // is marked done and no request is sent.
                if (toCameraCommand == null) {
                    pxDone = true;
                } else {
                    toCameraParam = getParam(OIDUtils.getFrom(toCameraCommand.getOidString()));
                    toCameraVal = toCameraCommand.getValue();
                    doRequest = true;
                }
                break;

            // Tally colour is applied locally only and never sent to the camera.
            case "camera.tally.colour":
                ((Param) param).setValue(this, newValue, index, Param.UpdateType.SetResponse);
                pxDone = true;
                break;
                
            case "paintbox.iris.auto_on":
                GenericCameraCommand cameraCommand = handleAutoIrisChange(param, iVal);
                if (cameraCommand != null) {
                    toCameraParam = locateParam(cameraCommand.getOidString());
                    if (toCameraParam != null) {
                        toCameraVal = cameraCommand.getValue();
                        doRequest = true;
                        isPaintControl = true;
                    }
                } else {
                    pxDone = true;
                }
                break;
                
            case "video.res":
            case "video.freq":
            case "video.set":
                cameraCommand = handleVideoFormatChange(param, newValue);
                if (cameraCommand != null) {
                    toCameraParam = locateParam(cameraCommand.getOidString());
                    if (toCameraParam != null) {
                        toCameraVal = cameraCommand.getValue();
                        log.info("Request to change video format to " + toCameraVal);
                        doRequest = true;
                    }
                } else {
                    pxDone = true;
                }
                break;

            default:
                // This is the default handling. Assume that the value needs 
                // no translation.

                // check if we need to change the ptz Control enable state on the server.
                if (GenericProtocolAdapter.isPtzControlParameter(oidStr)) {
                    doRequest = true;
                    isPtzControl = true;
                    
                } else if (GenericProtocolAdapter.isPaintControlParameter(oidStr)) {
                    doRequest = true;
                    isPaintControl = true;
                    
                } else if (GenericProtocolAdapter.isCameraPresetParameter(oidStr)) {
                    doRequest = true;
                    isPreset = true; 
                } else {
                    doRequest = true;
                }
                break;
            }
            
            // A request is only built when no handler already completed the change and a target
            // parameter was found; a handler returning a command whose OID cannot be located
            // leaves pxDone false, so the caller sees the change as unhandled.
            if (!pxDone && (toCameraParam != null) && doRequest) {
                
                // Request parameter change.
                Map<String, Object> cmdArgs = new HashMap<>();
                cmdArgs.put(toCameraParam.getOid().getStrOID(), toCameraVal);
                ICameraModelRequest request;
                if (isPreset) {
                    request = new CameraPresetRequest(cmdArgs, getSessionId());
                    
                } else if (isPtzControl) {
                    request = new PtzControlRequest(cmdArgs, getSessionId());
                    
                    // PTZ control is enabled for this session before the move request runs, so the
                    // control request is not refused for a session that does not yet hold control.
                    if (!isActiveSession(getSessionId())) {
                        // enable control for the current session
                        PtzControlEnableRequest enableRequest = 
                            new PtzControlEnableRequest(getSessionId(), true, false);
                        getCameraModel().executeRequest(enableRequest);
                    }
                } else if (isPaintControl) {
                    request = new PaintControlRequest(cmdArgs, getSessionId());
                    
                } else {
                    request = new CameraSettingsRequest(cmdArgs, getSessionId());
                }
                getCameraModel().executeRequest(request);
                
                ICameraModelResponse response = request.getResponse();
                // pxDone stays false when the camera rejects the request, which lets the caller
                // treat the parameter change as not done.
                if (response.isValid()) {
                 // the request has been accepted.
                    pxDone = true;
                } else {
                  log.info("Request for parameter " + 
                      toCameraParam.getOid().getStrOID() +
                      " not recognised by camera.");
                }
            }
        }
        
        return pxDone;
    }
    
    /**
     * Called when it is determined that a video format change is required,
     * either by a request to change video mode via the 'set' video parameter 
     * or a request to set video frequency or res via the individual parameters.
     * It is handling for the request to change the frequency or resolution
     * which is straighforward, but requires extra information to decide what
     * to do about a request to change video mode. As a result of handling the
     * request the associated-video related parameters will be set to their 
     * correct values.
     * 
     * @param param the video parameter the change was requested for.
     * @param newValue requested value.
     * @return command to set the new video mode, or <b>null</b> if none is to be sent.
     */
    protected GenericCameraCommand handleVideoFormatChange(Param<?> param, Object newValue) {
        GenericCameraCommand retCommand = null;
        String oidStr = param.getOid().getStrOID();
        
        VideoFormatManager fmtMgr = getProtocolAdapter().getVideoFormatManager();
        if (fmtMgr != null) {
            int idx = 0;
            int newMode = 0;
            switch (oidStr) {
            case "video.res":
                Param<?> resParam = getParam(OIDUtils.getFrom("video.res"));
                idx = ((Number)newValue).intValue();
                                
                try {
                    if (fmtMgr.isValidRes(idx)) {
                        resParam.setValue(this, idx, 0, Param.UpdateType.SetResponse);
                        
                    } else {
                        log.warn("Request to set video resolution to invalid value " + idx);
                        
                        // reset the parameter
                        ((Param) resParam).setValue(this, resParam.getValue(0), 0, Param.UpdateType.SetResponse);
                    }
                } catch (ParameterEncodingException e) {
                    log.exception(e, "setting video res to " + idx);
                    
                } catch (NullPointerException e) {
                    log.error("Unable to locate video res parameter after change request.");
                }
                break;
            case "video.freq":
                Param<?> freqParam = getParam(OIDUtils.getFrom("video.freq"));
                idx = ((Number)newValue).intValue();
                
                try {
                    if (fmtMgr.isValidRate(idx)) {
                        freqParam.setValue(this, idx, 0, Param.UpdateType.SetResponse);
                    } else {
                        log.warn("Request to set video rate to invalid value " + idx);
                        
                        // reset the parameter
                        ((Param) freqParam).setValue(this, freqParam.getValue(0), 0, Param.UpdateType.SetResponse);
                    }
                } catch (ParameterEncodingException e) {
                    log.error("Exception " + e + " when setting video frequency to " + idx);
                } catch (NullPointerException e) {
                    log.error("Unable to locate video frequency parameter after change request.");
                }
                break;
            case "video.set":
                resParam = getParam(OIDUtils.getFrom("video.res"));
                freqParam = getParam(OIDUtils.getFrom("video.freq"));
                Param<?> videoParam = getParam(OIDUtils.getFrom("video.format"));
                try {
                    int res = ((Number)resParam.getValue(0)).intValue();
                    int freq = ((Number)freqParam.getValue(0)).intValue();
                    newMode = fmtMgr.getModeFromResAndRate(res, freq);

                    // getModeFromResAndRate returns -1 for a res/freq pair that forms no video
                    // mode, for example a resolution the camera does not offer at the chosen rate.
                    if (newMode != -1) {
                        // valid combination, change the camera mode
                        videoParam.setValue(this, newMode, 0, Param.UpdateType.SetResponse);
                        // Only the 'video.set' path produces a command; changes to res or freq
                        // alone just update the local parameters until 'video.set' is triggered.
                        retCommand = new GenericCameraCommand("video.format", newMode, true);
                    } else {
                        // not a valid mode, reset the parameter value
                        ((Param) videoParam).setValue(this, videoParam.getValue(0), 0, Param.UpdateType.SetResponse);
                        log.error("Request to get new video mode from res " + res + " and freq " + freq + " returned invalid");
                    }
                } catch (ParameterEncodingException e) {
                    log.error("Exception " + e + " when attempting to set video mode ");
                } catch (NullPointerException e) {
                    log.error("NullPointerException " + e + " when trying to set video mode");
                } catch (IllegalArgumentException e) {
                    log.exception(e, "Determining mode from rate and resolution.");
                }
                break;
            }
        } else {
            log.error("Video format param change request received for " +
                oidStr + " when no VideoFormatManager exists.");
            
            // reset the parameter to the current value.
            try {
                ((Param) param).setValue(this, param.getValue(0), 0, Param.UpdateType.SetResponse);
                
            } catch (ParameterEncodingException e) {
                log.exception(e, "rejecting change to parameter " + oidStr);
            }
        }

        return retCommand;
    }
    
    /**
     * Hook for subclasses to override processing of a request to set 
     * noise reduction levels.  Default implementation does nothing.
     * @param param noise reduction parameter.
     * @param reqValue requested value.
     * @return <tt>GenericCameraCommand</tt> instance.
     * @throws ParameterEncodingException
     */
    protected GenericCameraCommand handleNoiseReductionRequest(Param<?> param, Number reqValue) throws ParameterEncodingException {
        
        return null;
    }
    
    /**
     * Hook intended to be overriden by subclasses if additional processing
     * is required, eg. if tally must be set in multiple places. Default
     * implementation returns a command which sets the requested value on 
     * the same parameter.
     * @param param tally parameter.
     * @param reqValue requested value.
     * @return <tt>GenericCameraCommand</tt> instance.
     * @throws ParameterEncodingException
     */
    protected GenericCameraCommand handleTallyRequest(Param<?> param, Number reqValue) throws ParameterEncodingException {
        
        return new GenericCameraCommand(param.getOid().getStrOID(), reqValue); 
    }
    
    /**
     * Called when auto iris mode change is requested via the 'paintbox.iris.auto_on'
     * parameter. Hook for subclasses to override the behaviour.
     * <p>
     * Default implementation switches auto exposure mode to manual (iris off) or
     * auto (iris on) and returns a command for the new auto exposure mode. If
     * auto exposure is already in the matching mode, the iris value is accepted and
     * <b>null</b> is returned. Unexpected values are rejected by resetting the 
     * parameter to its current value.
     * 
     * @param param {@link Param} instance
     * @param reqValue new parameter value
     * @return {@link GenericCameraCommand} instance.
     * @throws ParameterEncodingException
     */
    protected GenericCameraCommand handleAutoIrisChange(Param<?> param, Object reqValue) throws ParameterEncodingException {
        String reqOid = param.getOid().getStrOID();
        if (reqOid.equals("paintbox.iris.auto_on")) {
            // The cast requires the requested value to be an Integer; any other Number type throws
            // ClassCastException here rather than being rejected.
            int tgtIrisMode = ((Integer)reqValue).intValue();
            Param<?> autoIrisParam = getParam(OIDUtils.getFrom("paintbox.iris.auto_on"));
            Param<?> ae = getParam(OIDUtils.getFrom("paintbox.autoexposure.mode"));

            boolean requestChange = false;
            boolean reject = false;
            int newAeValue = -1;
            if ((ae == null) || (autoIrisParam == null)) {
                log.error("Unable to read auto iris or autoexposure when auto iris change request received.");
                reject = true;
                
            } else {
                int aemode = ((Number)ae.getValue(0)).intValue();
                // Iris off maps to autoexposure mode 3 and iris on maps to mode 0; if the camera
                // is already in that mode no command is needed, so the iris value is accepted
                // directly and null is returned.
                if (tgtIrisMode == 0) {
                    // set autoexposure to manual
                    if (aemode != 3) {
                        log.debug("Request to set auto iris OFF: Setting autoexposure to manual.");
                        requestChange = true;
                        newAeValue = 3;
                        
                    } else {
                        // autoexposure is already in the correct mode, accept the value.
                        autoIrisParam.setValue(this, tgtIrisMode, Param.UpdateType.SetResponse);
                    }
                } else if (tgtIrisMode == 1) {
                    // set autoexposure auto mode
                    if (aemode != 0) {
                        log.debug("Request to set auto iris ON: Setting autoexposure to auto.");
                        requestChange = true;
                        newAeValue = 0;
                        
                    } else {
                        // autoexposure is already in the correct mode, accept value
                        autoIrisParam.setValue(this, tgtIrisMode, Param.UpdateType.SetResponse);
                    }
                    
                } else {
                    log.error("Request to set auto iris to unexpected value " + tgtIrisMode);
                    reject = true;
                }
            }
            
            if (reject) {
                ((Param) param).setValue(this, param.getValue(0), 0, Param.UpdateType.SetResponse);
            }
            
            // The autoexposure parameter is updated locally before the command is returned, so the
            // UI reflects the new mode even before the camera answers; the auto iris value itself
            // is later brought in line by onAutoExposureModeChanged when this change is reported.
            if (requestChange) {
                ae.setValue(this, newAeValue, 0, Param.UpdateType.SetResponse);
            }
            
            if (requestChange) {
                return new GenericCameraCommand("paintbox.autoexposure.mode", newAeValue, true);
            }
        }
        
        return null;
    }

    /**
     * Hook for when a parameter has been changed by its owner.
     * @param param parameter tha has changed.
     */
    @Override
    protected void paramChanged(Param<?> param) {
        
        String oidstr = param.getOid().toString();
        switch (oidstr) {
        case "ptzjoystick.focus.auto_on":
            Integer focusVal = getIntValueFromParam(oidstr, 0, false);
            if (focusVal != null) {
                onFocusModeChanged(focusVal.byteValue());
            }
            break;
        case "paintbox.whitebalance.mode":
            Integer wbVal = getIntValueFromParam(oidstr, 0, false);
            if (wbVal != null) {
                onWhiteBalanceChanged(wbVal.byteValue());
            }
            break;
        case "paintbox.autoexposure.mode":
            Integer aeVal = getIntValueFromParam(oidstr, 0, false);
            // Unlike the focus and white balance cases, the value is not null-checked here; a null
            // from getIntValueFromParam would throw when unboxed.
            onAutoExposureModeChanged(aeVal.byteValue());
            break;
        case "video.format":
            int modeIdx = ((Number)param.getValue(0)).intValue();
            // A mode index of -1 marks an invalid mode and is never passed to onVideoModeChanged,
            // which requires a valid index.
            if (modeIdx != -1) {
                try {
                    onVideoModeChanged(modeIdx);
                    
                } catch (ParameterEncodingException | NullPointerException e) {
                    log.error("Exception " + e + " when attempting to set video mode to new value " + modeIdx);
                }
            } else { 
                log.error("Invalid video mode when attempting to set video mode to new value " + param.getValue(0));
            }
            break;
        case "video.freq":
        case "video.res":
            VideoFormatManager fmtMgr = getProtocolAdapter().getVideoFormatManager();
            if (fmtMgr != null) {
                Param<?> freqParam = getParam(OIDUtils.getFrom("video.freq"));
                Param<?> resParam = getParam(OIDUtils.getFrom("video.res"));
                if ((freqParam != null) && (resParam != null)) {
                    int res = ((Number)resParam.getValue(0)).intValue();
                    int freq = ((Number)freqParam.getValue(0)).intValue();

                    // update the access for the 'video.set' parameter
                    setParamAccess("video.set", isValidVideoSettings(res, freq));
                }    
            } else {
                log.error("Received notification of change to " + oidstr + " when no VideoFormatManager available.");
            }
            break;
        case "camera.flicker.on":
        case "camera.flicker.freq":
            onFlickerChanged();
            break;
        default:
            super.paramChanged(param);
        }
    }
    
    /**
     * Called when flicker settings change.  Default implementation
     * does nothing.
     */
    protected void onFlickerChanged() {
        
    }
    
    /**
     * Hook for subclasses to override the response to changes to the value of 
     * the 'white balance mode' parameter. Default implementation enables/disables 
     * parameters depending on the new mode.
     * @param wbMode new white balance mode.
     */
    protected void onWhiteBalanceChanged(byte wbMode) {
        
        AllInOneProtocolAdapter protocolAdapter = getProtocolAdapter();
        
        int pAccess;
        if (protocolAdapter.isWhiteBalanceAuto(wbMode)) {
            // Access 0 disables and 1 enables: red and blue gain are only adjustable when white
            // balance is not automatic, and the one-push trigger only in one-push mode.
            pAccess = 0;
            
        } else {
            pAccess = 1;
        }
        
        int opAccess;
        if (protocolAdapter.isWhiteBalanceOnepush(wbMode)) {
            opAccess = 1;
            
        } else {
            opAccess = 0;
        }
        
        // set the access for parameters which depend on the specific mode of white
        // balance.
        setParamAccess("paintbox.whitebalance.gain.r", pAccess);
        setParamAccess("paintbox.whitebalance.gain.r.inc", pAccess);
        setParamAccess("paintbox.whitebalance.gain.r.dec", pAccess);
        
        setParamAccess("paintbox.whitebalance.gain.b", pAccess);
        setParamAccess("paintbox.whitebalance.gain.b.inc", pAccess);
        setParamAccess("paintbox.whitebalance.gain.b.dec", pAccess);
        
        setParamAccess("shot.whitebalance.override", pAccess);
        setParamAccess("paintbox.whitebalance.onepush.trigger", opAccess);
    }

    /**
     * Invoked when video mode changes. Updates the video frequency and
     * resolution parameters and the access level of 'video.set'.
     * Also, if the shutter constraint for the new frequency has changed,
     * updates the constraint so that only those shutter speeds which are 
     * valid for the new frequency setting are writable. 
     * @param modeIdx video mode index. Must be valid.
     */
    protected void onVideoModeChanged(int modeIdx) throws ParameterEncodingException, NullPointerException {

        
        // update the video mode parameters.
        Param<?> freqParam = getParam(OIDUtils.getFrom("video.freq"));
        Param<?> resParam = getParam(OIDUtils.getFrom("video.res"));
        
        VideoFormatManager fmtMgr = getProtocolAdapter().getVideoFormatManager();

        // Note: this method must only be called with a valid video mode index,
        // so errors are unexpected.
        int freq = fmtMgr.getRateFromMode(modeIdx);
        int res = fmtMgr.getResFromMode(modeIdx);

        freqParam.setValue(this, freq, 0, Param.UpdateType.SetResponse);
        resParam.setValue(this, res, 0, Param.UpdateType.SetResponse);

        // After a mode change the res and freq pair is valid by construction, so 'video.set' is
        // enabled without checking.
        setParamAccess("video.set", 1);
        
        // Get the constraint. if it has changed then update the shutter speed
        // preset param with the new constraint for the new shutter speed list 
        // valid for the changed frequency.
        Constraint newShutterConstraint = fmtMgr.getShutterConstraintForRate(freq);
        // Reference comparison: the shutter constraint is replaced only when the format manager
        // returns a different Constraint object, so a rate change that maps to the same constraint
        // instance leaves the shutter parameter untouched.
        if (newShutterConstraint != lastShutterConstraint) {
            Param<?> shutterParam = getParam(OIDUtils.getFrom("paintbox.shutter.preset"));
            shutterParam.replaceConstraint(shutterParam.getConstraint(), newShutterConstraint);
            lastShutterConstraint = newShutterConstraint;
        }
    }
    
    /**
     * Called when either video resolution and/or frequency changes. Returns the
     * access level for the 'video.set' parameter depending on whether the new 
     * values form a valid video mode.
     * @param res video resolution index.
     * @param freq video frequency index.
     */
    protected int isValidVideoSettings(int res, int freq) {
        
        VideoFormatManager fmtMgr = getProtocolAdapter().getVideoFormatManager();
        
        // Returns 0 (disabled) when the pair forms no mode and 1 (enabled) otherwise.
        int modeIdx = fmtMgr.getModeFromResAndRate(res, freq);
        if (modeIdx == -1) {
            // not a valid mode, disable the parameter
            return 0;
        } else {
            return 1;
        }
    }
    
    /**
     * Hook for subclasses to override the behaviour when the 'autoexposure mode' parameter changes.
     * Default implementation enables/disables individual auto exposure related parameters depending 
     * on the new mode.
     * @param aeModeVal new autoexposure mode.
     */
    protected void onAutoExposureModeChanged(byte aeModeVal) {
        
        AllInOneProtocolAdapter protocolAdapter = getProtocolAdapter();
        // Access levels are only adjusted for VISCA adapters; other adapters leave them unchanged.
        if (protocolAdapter instanceof ViscaProtocolAdapter) {
            ViscaProtocolAdapter pa = (ViscaProtocolAdapter)protocolAdapter;
            
            int orAccess;
            int blAccess;
            int tgtAutoIris;
            
            // Manual mode enables iris, shutter and gain; iris priority enables only iris; shutter
            // priority enables only shutter; full auto enables none and is the only mode allowing
            // backlight compensation.
            if (pa.isAutoexposureManual(aeModeVal)) {
                setAutoExposureAccess(1, 1, 1);
                orAccess = 1;
                blAccess = 0;
                tgtAutoIris = 0;
            
            } else if (pa.isAutoexposureIrisPriority(aeModeVal)) {
                setAutoExposureAccess(1, 0, 0);
                orAccess = 1;
                blAccess = 0;
                tgtAutoIris = 0;
            
            } else if (pa.isAutoexposureShutterPriority(aeModeVal)) {
                setAutoExposureAccess(0, 1, 0);
                orAccess = 1;
                blAccess = 0;
                tgtAutoIris = 1;
            
            } else { // autoexposure == full auto
                setAutoExposureAccess(0, 0, 0);
                orAccess = 0;
                blAccess = 1;
                tgtAutoIris = 1;
            }
            // Exposure override in shots is unavailable only in full auto mode.
            setParamAccess("shot.exposure.override",  orAccess);
            setParamAccess("paintbox.backlight.on", blAccess);
        
            Param<?> autoiris = getParam(OIDUtils.getFrom("paintbox.iris.auto_on"));
            if (autoiris != null) {
                // The cast requires the auto iris value to be stored as an Integer.
                int irismode = ((Integer)autoiris.getValue(0)).intValue();
                if (irismode != tgtAutoIris) {
                    try {
                        // The auto iris parameter is brought in line with the new mode as a Report
                        // update, so this follows the camera state rather than issuing a new
                        // request.
                        autoiris.setValue(this, tgtAutoIris, 0, Param.UpdateType.Report);
                    } catch (ParameterEncodingException e) {
                        log.exception(e, "setting autoiris to " + tgtAutoIris);
                    }
                }
            } else {
                log.error("Autoexposure mode changed. Unable to read autoiris parameter");
            }
        }
    }
    
    /**
     * Hook for subclasses to override the behaviour when the 'focus mode' 
     * parameter changes. Default implementation enables/disables parameters
     * depending on the new mode (auto/manual).
     * @param focusmode new focus mode value.
     */
    protected void onFocusModeChanged(byte focusmode) {
        
        int access;
        // In auto focus mode all manual focus controls and the shot focus override are disabled;
        // in manual mode they are enabled.
        if (getProtocolAdapter().isFocusModeAuto(focusmode)) {
            access = 0;
            
        } else {
            access = 1;
        }
        setParamAccess("ptzjoystick.pos.focus", access);
        setParamAccess("ptzjoystick.vel.focus.far.fixed", access);
        setParamAccess("ptzjoystick.vel.focus.near.fixed", access);
        setParamAccess("ptzjoystick.vel.focus", access);
        setParamAccess("ptzjoystick.focus.onepush.trigger", access);
        setParamAccess("shot.focus.override", access);
    }
    
    /**
     * Utility for setting access levels for individual auto-exposure related 
     * parameter groups.
     * @param irisAccess access level for the iris parameters.
     * @param shutterAccess access level for the shutter parameters.
     * @param gainAccess access level for the master gain parameters.
     */
    private void setAutoExposureAccess(int irisAccess, int shutterAccess, int gainAccess) {
        // Each group covers the value parameter and its increment and decrement controls, so all
        // three always share one access level.
        setParamAccess("paintbox.iris.control", irisAccess);
        setParamAccess("paintbox.iris.control.dec", irisAccess);
        setParamAccess("paintbox.iris.control.inc", irisAccess);
        
        setParamAccess("paintbox.mastergain", gainAccess);
        setParamAccess("paintbox.mastergain.dec", gainAccess);
        setParamAccess("paintbox.mastergain.inc", gainAccess);
        
        setParamAccess("paintbox.shutter.preset", shutterAccess);
        setParamAccess("paintbox.shutter.preset.dec", shutterAccess);
        setParamAccess("paintbox.shutter.preset.inc", shutterAccess);
    }
    
}
