package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.IAxisManager;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.RefreshDataRequest;
import com.tallarix.camera.generic.device.model.requests.RefreshDataRequest.RefreshType;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine.GenericCameraEvent;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine.GenericCameraState;
import com.tallarix.camera.generic.visca.device.model.request.handlers.AllInOneCameraModelRequestHandler;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;
import com.tallarix.gear.param.Param;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.licensing.ILicenseObserver;
import com.tallarix.licensing.License;
import com.tallarix.licensing.LicensingManager;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a Generic Camera Model.
 * 
 */
public class AllInOneCameraModel extends GenericModel implements ILicenseObserver {

    /**
     * Initial time to wait for result of command sent to camera before sending another
     * command.
     */
    private static final int SETTLE_DELAY_MILLIS = 500;

    protected static final String MODEL_SETTING_MAXPRESETID = "MaxPresetId";

    /**
     * The bank manager
     */
    private AllInOneBankManager bankManager;

    /**
     * The shot manager
     */
    private AllInOneShotManager shotManager;

    /**
     * The camera control manager
     */
    private AllInOneAxisManager cameraControlManager;

    /**
     * The camera settings manager
     */
    private AllInOneCameraSettingsManager cameraSettingsManager;

    /**
     * The camera inquiry manager
     */
    private AllInOneCameraInquiryManager cameraInquiryManager;

    /**
     * The camera polling manager
     */
    private AllInOneCameraPollingManager pollingManager;

    /**
     * The driver command sender
     */
    private GenericCommandSender cmdSender;

    /**
     * Generates Preset/Shot ids appropriate to the camera and the SDK
     */
    private PresetIdGenerator presetIdGenerator;

    /**
     * Handles estimating and checking for camera state
     */
    private final AllInOneCameraStateMachine stateMachine;

    /**
     * Protocol adapter for handling protocol-specific details.
     */
    private final AllInOneProtocolAdapter protocolAdapter;

    /**
     * Velocity axes that are monitored to determine whether the camera is moving.
     * If any of them is non-zero the camera is moving, otherwise it is stopped.
     */
    private static final List<String> axesToMonitor = Arrays.asList(
            new String[] { "ptzjoystick.vel.pantilt", "ptzjoystick.vel.zoom", "ptzjoystick.vel.focus" });

    /**
     * This manages machine state to confirm whether velocity-controlled PTZ movement is
     * underway
     */
    private final AxisVelocityMonitor axisVelocityMonitor = new AxisVelocityMonitor(axesToMonitor);

    /**
     * Indicates whether camera is moving under direct velocity control
     */
    private volatile boolean isMovingUnderVelocityControl = false;

    /**
     * This flag indicates whether device model has been closed.
     */
    private volatile boolean isClosed = false;

    /**
     * License object 
     */
    private License license;

    /**
     * Description of the driver license
     */
    private static final String LICENSE_DESCRIPTION = "PTZ Camera Control";
    
    /**
     * Creates the camera device model.
     * 
     * @param device generic device.
     */
    public AllInOneCameraModel(AllInOneDevice device) {
        // The steps below run in order: the state machine starts Init before any connection
        // attempt, and the managers are built only once the command sender exists, since they are
        // passed this model and may fetch the sender from it.
        super(device, AllInOneCameraModelRequestHandler.getRequestHandler());
        protocolAdapter = device.getProtocolAdapter();
        stateMachine = new AllInOneCameraStateMachine(this);
        stateMachine.onEvent(GenericCameraEvent.InitStart);
        try {
            cmdSender = device.createCommandSender(this);
            // A failed connect still leaves the model built, with the failure shown as comms
            // status CONNECTERR. In the same way, an unresolvable host leaves cmdSender null and is shown
            // as status ERROR.
            if (!cmdSender.connect()) {
                device.setCommsStatus(AllInOneDevice.COMMS_STATUS_CONNECTERR_SET, true, false);
            }
        } catch (UnknownHostException e) {
            getLogger().exception(e, " setting up connection to camera.");
            device.setCommsStatus(AllInOneDevice.COMMS_STATUS_ERROR_SET, true, false);
        }
        // The preset id generator is created before the bank manager, which receives this model
        // and may ask it for the generator.
        presetIdGenerator = new PresetIdGenerator(this);
        bankManager = new AllInOneBankManager(this);
        // The shot manager is not created separately; it is the one owned by the bank manager.
        shotManager = bankManager.getShotManager();
        cameraControlManager = createAxisManager();
        cameraSettingsManager = createCameraSettingsManager();
        cameraInquiryManager = new AllInOneCameraInquiryManager(this);
        pollingManager = new AllInOneCameraPollingManager(this);
        // Polling needs pollingManager, so this call must stay after it is created. Polling is
        // only configured here; it starts in onActive.
        initializePolling();
        initializeParamListener();
    }
    
    /**
     * Create the axis manager instance.
     * 
     * @return  the axis manager instance
     */
    protected AllInOneAxisManager createAxisManager() {
        return new AllInOneAxisManager(this);
    }
    
    /**
     * Create the camera settings manager instance.
     * 
     * @return  the camera settings manager instance
     */
    protected AllInOneCameraSettingsManager createCameraSettingsManager() {
        return new AllInOneCameraSettingsManager(this);
    }

    /**
     * Closes and frees up any resources held by this object.
     */
    @Override
    public void close() {
        // The flag is set first, so code running on other threads sees that the model is closed
        // while the managers are being torn down.
        isClosed = true;
        if (bankManager != null) {
            getLogger().debug("Closing bank manager prior to initializing camera");
            bankManager.close();
            bankManager = null;
        }
        if (cameraControlManager != null) {
            cameraControlManager.close();
            cameraControlManager = null;
        }
        if (cameraSettingsManager != null) {
            cameraSettingsManager.close();
            cameraSettingsManager = null;
        }
        if (cameraInquiryManager != null) {
            cameraInquiryManager.close();
            cameraInquiryManager = null;
        }
        if (pollingManager != null) {
            pollingManager.close();
            pollingManager = null;
        }
        // The command sender is closed after the managers, since they may still send commands
        // while they close.
        if (cmdSender != null) {
            cmdSender.close();
            cmdSender = null;
        }
        // If the license was checked out, release it.
        releaseLicense();
        // The state machine is told about the close after all resources are released, and then the
        // superclass close runs last.
        stateMachine.onEvent(GenericCameraEvent.CloseCamera);
        super.close();
    }

    /**
     * Initializes data to a default state
     */
    @Override
    public void initialize(boolean forceDefault) {
        // This throws a NullPointerException if it is called after close(), because bankManager
        // has been set to null.
        bankManager.initialize(forceDefault);
    }
    
    /**
     * Setter for when device is initialized.
     * 
     * @param isInitialized Whether the device is initialized yet.
     */
    @Override
    public void setDeviceInitialized(boolean isInitialized) {
        if (isInitialized) {
            stateMachine.onEvent(GenericCameraEvent.InitComplete);
            // The license is checked only once initialization is complete, and the check may block
            // while the licensing manager initializes.
            setLicenseValidity(isLicensed());
        }
    }

    
    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#checkCommandExecutable(String)
     */
    @Override
    public boolean checkCommandExecutable(String strOid) {
        if (null != cmdSender) {
            return cmdSender.checkCommandExecutable(strOid);
        }
        return false;
    }

    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#checkOnline()
     */
    @Override
    public boolean checkOnline() {
        // The ping messages depend on the current state. A null or empty set skips polling but
        // still reports the current connection flag.
        String[] pingMsgs = protocolAdapter.getPingMsgs(stateMachine.getState());
        if (null != cmdSender) {
            if (null != pingMsgs && pingMsgs.length > 0) {
                cmdSender.poll(pingMsgs);
            }
            return cmdSender.isConnected();
        }
        return false;
    }

    /**
     * Set the camera online state.
     * 
     * @param newState  true if online, false otherwise
     */
    public void setOnline(boolean newState) {
        if (newState) {
            stateMachine.onEvent(GenericCameraEvent.CommsEstablished);
        } else {
            stateMachine.onEvent(GenericCameraEvent.CommsTimeout);
        }
        getDevice().setOnline(newState);
    }
    

    /**
     * Sets whether device is in standby.
     * 
     * @param newState true if device is in standby, false otherwise.
     */
    public void setStandbyMode(boolean newState) {
        if (newState) {
            // The standby status is set before the state machine is told, so that
            // listeners already see the status.
            getDevice().setCommsStatus(AllInOneDevice.COMMS_STATUS_STANDBY_SET, true, true);
            stateMachine.onEvent(GenericCameraEvent.PwrStandby);
        } else {
            getDevice().setCommsStatus(AllInOneDevice.COMMS_STATUS_STANDBY_SET, false, false);
            stateMachine.onEvent(GenericCameraEvent.PwrOn);
        }
    }
    
    public void powerReq(boolean isOnReq) {
        if (isOnReq) {
            stateMachine.onEvent(GenericCameraEvent.PwrOnReq);
        } else {
            stateMachine.onEvent(GenericCameraEvent.PwrOffReq);
        }
    }
    
    /**
     * Set the power check timeout.
     */
    public void powerCheckTimeout() {
        stateMachine.onEvent(GenericCameraEvent.PwrCheckTimeout);
    }
    
    /**
     * Sets whether menu is active.
     * 
     * @param newState true if menu is on, false otherwise.
     */
    public void setMenuState(boolean newState) {
        if (newState) {
            stateMachine.onEvent(GenericCameraEvent.MenuActive);
        } else {
            stateMachine.onEvent(GenericCameraEvent.MenuInactive);
        }
    }
    
    /**
     * Sets whether camera is operating a supported version.
     * 
     * @param newState true if camera version is supported, false otherwise.
     */
    public void setCamValidity(boolean newState, boolean reqFail) {
        // A failed version request raises status INVALID_CAM the same way an unsupported version does. The
        // state machine hears about it only while the device model is locked.
        if (!reqFail && newState) {
            getDevice().setCommsStatus(AllInOneDevice.COMMS_STATUS_INVALID_CAM_SET, false, false);
        } else {  
            getDevice().setCommsStatus(AllInOneDevice.COMMS_STATUS_INVALID_CAM_SET, true, true);
        }
        if (getDevice().isDeviceModelLocked()) {
            if (reqFail) {
                stateMachine.onEvent(GenericCameraEvent.VersionReqFail);
            } else if (newState) {
                stateMachine.onEvent(GenericCameraEvent.VersionValid);
            } else {
                stateMachine.onEvent(GenericCameraEvent.VersionInvalid);
            }
        }
    }
    
    /**
     * Set the firmware status
     * 
     * @param isUpToDate  when true, the firmware is ok
     */
    public void setFirmwareUpToDate(boolean isUpToDate) {
        // This shares status bit INVALID_CAM with setCamValidity, so each call overwrites whatever the
        // other one set.
        if (!isUpToDate) {
            getDevice().setCommsStatus(AllInOneDevice.COMMS_STATUS_INVALID_CAM_SET, true, true);
        } else { 
            getDevice().setCommsStatus(AllInOneDevice.COMMS_STATUS_INVALID_CAM_SET, false, false);
        }
        if (isUpToDate) {
            stateMachine.onEvent(GenericCameraEvent.FirmwareUpToDate);
        } else {
            stateMachine.onEvent(GenericCameraEvent.FirmwareTooOld);
        }
    }
    
    /**
     * Sets current license state.
     * 
     * @param isValid true if license is valid, false otherwise.
     */
    public void setLicenseValidity(boolean isValid) {
        if (isValid) {
            stateMachine.onEvent(GenericCameraEvent.LicenseValid);
        } else {
            stateMachine.onEvent(GenericCameraEvent.LicenseInvalid);
        }
    }
    
    /**
     * Sets whether device is authenticated.
     * 
     * @param isValid true if device is authenticated, false otherwise.
     */
    public void setAuthValidity(boolean isValid) {
        if (isValid) {
            stateMachine.onEvent(GenericCameraEvent.AuthValid);
        } else {
            stateMachine.onEvent(GenericCameraEvent.AuthInvalid);
        }
        getDevice().setCommsAuth(isValid);
    }
    
    /**
     * Returns whether camera is active.
     * 
     * @return true if camera is active, false otherwise.
     */
    public boolean isActive() {
        return stateMachine.isActive();
    }
    
    /**
     * Returns whether device is authenticated.
     * 
     * @return true if device is authenticated, false otherwise.
     */
    public boolean isAuthenticated() {
        return stateMachine.isAuthenticated();
    }

    /**
     * Get the device
     *
     * @return Returns the device.
     */
    @Override
    public AllInOneDevice getDevice() {
        return (AllInOneDevice) super.getDevice();
    }

    /**
     * Gets the command sender.
     * 
     * @return the command sender.
     */
    public GenericCommandSender getCommandSender() {
        return cmdSender;
    }

    /**
     * Gets the protocol adapter.
     * 
     * @return the protocolAdapter
     */
    public AllInOneProtocolAdapter getProtocolAdapter() {
        return protocolAdapter;
    }
    
    /**
     * Gets the PresetIdGenerator 
     * 
     * @return the PresetIdGenerator 
     */
    public PresetIdGenerator getPresetIdGenerator() {
        return presetIdGenerator;
    }
        

    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#getBankManager()
     */
    @Override
    public AllInOneBankManager getBankManager() {
        return bankManager;
    }
    

    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#getPresetManager()
     */
    @Override
    public AllInOneShotManager getPresetManager() {
        return shotManager;
    }

    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#getAxisManager()
     */
    @Override
    public AllInOneAxisManager getAxisManager() {
        return cameraControlManager;
    }
    
    /**
     * Gets the generic camera inquiry manager.
     * 
     * @return Generic camera inquiry manager
     */
    public AllInOneCameraInquiryManager getCameraInquiryManager() {
        return cameraInquiryManager;
    }
    
    /**
     * Gets the generic camera settings manager.
     * 
     * @return Generic camera settings manager
     */
    public AllInOneCameraSettingsManager getCameraSettingsManager() {
        return cameraSettingsManager;
    }
    
    /**
     * Get the current state of the camera
     * 
     * @return current state of the camera
     */
    public GenericCameraState getState() {
        return stateMachine.getState();
    }

    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#refreshData(RefreshDataRequest)
     */
    @Override
    public ICameraModelRequest refreshData(RefreshDataRequest request) {
        if (request.getRefreshType() == RefreshType.Refresh) {
            GenericCameraState state = stateMachine.getState();
            
            // When the camera is UnLicensed, each refresh checks the license again. If it is still
            // unlicensed, the refresh ends with a done response and the inquiry is skipped.
            if (state == GenericCameraState.UnLicensed) {
                if (!isLicensed()) {
                    stateMachine.onEvent(GenericCameraEvent.LicenseInvalid);
                    request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("Camera unlicensed"));
                    return request;
                } else {
                    stateMachine.onEvent(GenericCameraEvent.LicenseValid);
                }
            }
            return cameraInquiryManager.handleCameraRefreshStatusRequest(request);
        } else {
            request.setResponse(GenericCameraModelResponseFactory
                    .getInvalidResponse("Request type not supported."));
            return request;
        }
    }
    
    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#paramChanged(Param)
     */
    @Override
    public void paramChanged(Param<?> param) {
        // The OIDs handled here need to match getParamListenerList, or changes to them will never
        // arrive.
        switch (param.getOid().toString()) {
        case "onscreen.menu.on":
            // This assumes the value is an Integer; any other type causes a ClassCastException.
            // The adapter decides which values mean the menus are on screen.
            if (getProtocolAdapter().areMenusOnScreen((Integer)param.getValue(0))) {
                setMenuState(true);
            } else {
                setMenuState(false);
            }
            break;
        case "params.model.presets.defaultbank":
            onDefaultBankChanged();
            break;
        case "params.model.presets.numoncamera":
        case "params.model.presets.managecamera":
        case "params.model.presets.validate":
        case "params.model.presets.recallsource":
        case "params.model.presets.recallempty":
            onPresetOptionChanged(param);
            break;
        case "params.model.camera.ackDelayMillis":
            onCameraOptionChanged(param);
            break;
        case "ptzjoystick.vel.zoom":
            onZoomVelChanged();
            break;
        case "ptzjoystick.vel.focus":
            onFocusVelChanged();
            break;
        case "ptzjoystick.vel.pantilt":
            onPanTiltVelChanged();
            break;
        case "params.model.camera.pollSeconds":
            onPollingOptionChanged(param);
            break;
        case "ptzjoystick.focus.fixed.speed":
        case "ptzjoystick.zoom.fixed.speed":
            onAxisOptionChanged(param);
            break;
        case "tally.to.camera":
            onTallyOptionChanged(param);
            break;
        }
    }
    
    /**
     * Starts or stops polling for camera changes when the camera becomes active or inactive.
     * 
     * @param isActive true if the camera is active, false otherwise
     */
    protected void onActive(boolean isActive) {
        if (isActive) {
            // pollingManager is not null-checked here the way it is when stopping, so activating
            // after close() would throw.
            if (pollingManager.startPolling()) {
                getLogger().info("Starting polling for camera changes with period " + 
                        pollingManager.getPollingPeriodSeconds() + "s");
            } else {
                getLogger().info("Camera Polling is Disabled");
            }
        } else {
            if (null != pollingManager) {
                if (pollingManager.stopPolling()) {
                    getLogger().info("Polling for camera changes stopped");
                }
            }
        }
    }
    
    /**
     * Triggered when something changes the polling period parameter.
     * 
     * @param param updated polling period parameter
     */
    protected void onPollingOptionChanged(Param<?> param) {
        if (param.getOid().getStrOID().equals("params.model.camera.pollSeconds")) {
            int origPeriod = pollingManager.getPollingPeriodSeconds();
            // The old and new periods are logged only when the setter reports a change. A period
            // of zero or less means polling is off.
            if (pollingManager.setPollingPeriodSeconds((Integer)param.getValue(0))) {
                int newPeriod = pollingManager.getPollingPeriodSeconds();
                if (newPeriod > 0) {
                    getLogger().info("Period for polling for camera changes changed from " +
                            origPeriod + " to " + pollingManager.getPollingPeriodSeconds() + "s");
                } else {
                    getLogger().info("Camera Polling disabled.");
                }
            }
        }
    }
    
    /**
     * Initialize the polling settings.
     */
    protected void initializePolling() { 
        Param<?> pollingParam = locateParam("params.model.camera.pollSeconds");
        if (null != pollingParam) {
            // This assumes the parameter holds an Integer; a period of zero or less leaves polling
            // disabled.
            int period = (Integer)pollingParam.getValue(0);
            pollingManager.setPollingPeriodSeconds(period);
            if (period > 0) {
                getLogger().info("Initializing camera polling with period " + 
                        pollingManager.getPollingPeriodSeconds() + "s");
            } else {
                getLogger().info("Initializing camera polling as disabled");
            }
        } else {
            getLogger().warn("Camera does not have a polling period parameter - will not poll for changes.");
        }
    }
    
    /**
     * @see com.tallarix.camera.generic.device.model.GenericModel#getParamListenerList()
     */
    @Override
    protected String[] getParamListenerList() {
        return new String[] {
            "onscreen.menu.on",
            "ptzjoystick.vel.zoom",
            "ptzjoystick.vel.focus",
            "ptzjoystick.vel.pantilt",
            "params.model.presets.numoncamera",
            "params.model.presets.defaultbank",
            "params.model.presets.managecamera",
            "params.model.presets.validate",
            "params.model.presets.recallsource",
            "params.model.presets.recallempty",
            "params.model.camera.ackDelayMillis",
            "params.model.camera.pollSeconds",
            "ptzjoystick.focus.fixed.speed",
            "ptzjoystick.zoom.fixed.speed",
            "tally.to.camera"
        };
    }
    
    /**
     * Gets the delay to wait before requesting an update of the given parameter.
     * 
     * @param oid the OID of the parameter to update
     * @return the settle delay in milliseconds
     */
    protected int getSettleDelayMillis(String oid) {
        // Every OID currently gets the same 500 ms; subclasses can override this per OID.
        return SETTLE_DELAY_MILLIS;
    }
    
    /**
     * Operations for when zoom velocity changes. When the zoom stops, an update
     * of the zoom position is requested.
     */
    protected void onZoomVelChanged() {
        // A missing or unreadable value comes back as null, and checkMoving is then skipped
        // because its int parameter cannot take it.
        Integer zoomVal = getDevice().getIntValueFromParam("ptzjoystick.vel.zoom", 0, false);
        if (null != zoomVal) {
            checkMoving("ptzjoystick.vel.zoom", zoomVal);
        }
        // The axis has stopped, so the true position is fetched after the settle delay rather than
        // at once, because the camera may still be coasting.
        if (null != zoomVal && zoomVal == 0) {
            if (null != cmdSender) {
                cmdSender.requestParamUpdate("ptzjoystick.pos.zoom", true, getSettleDelayMillis("ptzjoystick.pos.zoom"));
            }
        }
    }

    /**
     * Operations for when focus velocity changes. When the focus stops, an update
     * of the focus position is requested.
     */
    protected void onFocusVelChanged() {
        // A null value here is handled the same way as in onZoomVelChanged, by skipping
        // checkMoving.
        Integer focusVal = getDevice().getIntValueFromParam("ptzjoystick.vel.focus", 0, false);
        if (null != focusVal) {
            checkMoving("ptzjoystick.vel.focus", focusVal);
        }
        if (null != focusVal && focusVal == 0) {
            if (null != cmdSender) {
                cmdSender.requestParamUpdate("ptzjoystick.pos.focus", true, getSettleDelayMillis("ptzjoystick.pos.focus"));
            }
        }
    }

    /**
     * Operations for when pan/tilt velocity changes. When pan/tilt stops, an update
     * of the pan/tilt position is requested.
     */
    protected void onPanTiltVelChanged() {
        // A null value here is handled the same way as in onZoomVelChanged, by skipping
        // checkMoving.
        Integer ptVal = getDevice().getIntValueFromParam("ptzjoystick.vel.pantilt", 0, false);
        if (null != ptVal) {
            checkMoving("ptzjoystick.vel.pantilt", ptVal);
        }
        if (null != ptVal && ptVal == 0) {
            if (null != cmdSender) {
                cmdSender.requestParamUpdate("ptzjoystick.pos.pantilt", true, getSettleDelayMillis("ptzjoystick.pos.pantilt"));
            }
        }
    }
    
    /**
     * @return True if the camera has axes moving under direct velocity control,
     * otherwise false.
     */
    public boolean isPtzfMovingUnderDirectVelControl() {
        return isMovingUnderVelocityControl;
    }

    /**
     * Respond as required to a change in one of the velocity axes
     * @param tgtOid The OID of the changed parameter
     * @param newValue The new value of the parameter
     */
    private void checkMoving(String tgtOid, int newValue) {
        // if the state has changed...
        boolean nowMoving = axisVelocityMonitor.setAxisVel(tgtOid, newValue);
        // An event is sent only when the overall moving state flips. Changing from one non-zero
        // speed to another on an axis that is already moving sends nothing.
        if  ( nowMoving != isMovingUnderVelocityControl) {
            // store the new state
            isMovingUnderVelocityControl = nowMoving;
            // Send an event for a change in motion state
            if (isMovingUnderVelocityControl) {
                // The session id is read from cameraControlManager, which is null after close(). A
                // velocity change arriving after close() would therefore throw here when the state
                // flips.
                onEvent(new GenericCameraModelEvent("EVT_AXIS", 
                        "EVENT_AXIS_PTZ_CONTROL_MOVE_START", 
                        cameraControlManager.getActivePtzControlSessionId(), null));
            } else {
                onEvent(new GenericCameraModelEvent("EVT_AXIS", 
                        "EVENT_AXIS_PTZ_CONTROL_MOVE_STOP", 
                        cameraControlManager.getActivePtzControlSessionId(), null));    
            }
        }
    }
        
    /**
     * Triggered on something changes a preset option.
     * 
     * @param param
     *            Parameter of the option
     */
    protected void onPresetOptionChanged(Param<?> param) {
        if (null != shotManager) {
            shotManager.onPresetOptionChanged(param.getOid().getStrOID());
        }
    }
    
    /**
     * Triggered when default bank option changes.
     */
    protected void onDefaultBankChanged() {
        if (null != bankManager) {
            bankManager.onDefaultBankChanged();
        }
    }
    
    /**
     * Triggered on something changes a camera option.
     * 
     * @param param
     *            Parameter of the option
     */
    protected void onCameraOptionChanged(Param<?> param) {
        if (null != cmdSender) {
            cmdSender.onCameraOptionChanged(param);
        }
    }


    /**
     * Triggered on something changes an axis option.
     * 
     * @param param
     *            Parameter of the option
     */
    protected void onAxisOptionChanged(Param<?> param) {
        IAxisManager axisManager = getAxisManager();
        // This guards against a subclass whose createAxisManager returns another type. If
        // getAxisManager returned null, the error log itself would throw.
        if (axisManager instanceof AllInOneAxisManager) {
            ((AllInOneAxisManager) axisManager).handleAxisOptionChanged(param);
        } else {
            getLogger().error("Panasonic AW over IP Model returned invalid AxisManager of class " + axisManager.getClass());
        }
    }


    /**
     * Triggered on something changes a tally option.
     * 
     * @param param
     *            the param which was updated
     */
    protected void onTallyOptionChanged(Param<?> param) {
        TallyManager tallyManager = getTallyManager();
        if (tallyManager != null) {
            tallyManager.onTallyOptionChanged();
        }
    }

    /**
     * @see ILicenseObserver#licenseUpdated(License)
     */
    @Override
    public void licenseUpdated(License updatedLicense) {
        // Capture the current state
        GenericCameraState state = stateMachine.getState();
        
        // If moving from an unlicensed state to a valid license, signal a valid license.
        // If moving from another state to an invalid license, signal an invalid license.
        if (updatedLicense != null && updatedLicense.isValidLicense()) {
            // Only the switch between licensed and unlicensed fires an event. A valid update while
            // already licensed sends nothing, and an invalid update while already UnLicensed sends
            // nothing either.
            if (state == GenericCameraState.UnLicensed) {
                stateMachine.onEvent(GenericCameraEvent.LicenseValid);
            }
        } else {
            if (state != GenericCameraState.UnLicensed) {
                // A null license is taken to be the same as an invalid one.
                if (updatedLicense != null) {
                    getLogger().warn("Feature no longer licensed.  New license state "
                            + updatedLicense.getLicenseState().getShortMessage());
                } else {
                    getLogger().warn("Feature no longer licensed.");
                }
                stateMachine.onEvent(GenericCameraEvent.LicenseInvalid);
            }
        }
        
        // Hang on to the license in case the Model is closed, so that it can be released.
        license = updatedLicense;
    }
    
    /**
     * Return the flag which indicates whether device model has been closed (which
     * implies that it has been deleted).
     * 
     * @return true if device model has been closed, otherwise false.
     */
    public boolean isClosed() {
        return isClosed;
    }
    
    /**
     * Returns the featureId for this particular device.
     * @return the feature id, or null if the feature id parameter is not available
     */
    private String getFeatureId() {
        // A missing parameter gives null, and isLicensed then treats the device as unlicensed.
        Param<?> param = locateParam("params.license.featureid");
        if (null != param) {
            return param.getValueAsString(0); 
        } 
        
        getLogger().error("Unable to access device parameter params.license.featureid" + 
                " to check license state of device.");
        return null;
    }

    /**
     * Returns a readable description of the driver license
     * 
     * @return A readable description of the driver license
     */
    protected String getLicenseDescription() {
        return LICENSE_DESCRIPTION;
    }

    /**
     * Checks the current license state to ensure the device is licensed.
     * @return True if the device is properly licensed, otherwise false.
     */
    protected boolean isLicensed() {
        boolean isLicenseOk = false;
        
        String featureId = getFeatureId();
        if (null != featureId) {
            // The feature id "NONE" means no license is needed, so it is treated as licensed
            // without any checkout.
            if ("NONE".equals(featureId)) {
                isLicenseOk = true;
            } else {
                License checkedoutLicense = checkoutLicense(featureId);
                if (checkedoutLicense != null) {
                    isLicenseOk = checkedoutLicense.isValidLicense();
                    if (!isLicenseOk) {
                        getLogger().warn("License check for feature ID " + featureId + " returned invalid license"
                                + " - " + checkedoutLicense.getLicenseState().getShortMessage());
                    }

                } else {
                    getLogger().warn("License check failed for feature ID " + featureId + ".");
                }
            }
        } 
        return isLicenseOk;
    }
    
    /**
     * Release the checked out license.
     */
    protected void releaseLicense() {
        License currentLicense = license;
        // The field is copied to a local first, so the null check and the removal act on the same
        // object even if licenseUpdated replaces the field at the same moment.
        if (currentLicense != null) {
            currentLicense.removeObserver(this);
            license = null;
        }
    }

    /**
     * Check out the license.
     * 
     * @param featureId     feature id of the device
     * @return the license or null
     */
    private License checkoutLicense(String featureId) {
        // A license already held, whether from an earlier checkout or from licenseUpdated, is
        // reused as it is. A new checkout happens only while the field is null, so repeated
        // license checks don't pile up checkouts.
        License checkedoutLicense = license;
        if (checkedoutLicense == null) {
            LicensingManager licensingManager = LicensingManager.getDefault();
            if (licensingManager != null) {
                // This blocks the calling thread until the licensing manager has finished
                // initializing, because a checkout made earlier could not be answered.
                if (!licensingManager.isInitialized()) {
                    licensingManager.waitForInitialization();
                }

                // Keep only the digits of the feature id
                featureId = featureId.replaceAll("\\D*", "");
                // Every non-digit is stripped before parsing, so "FEAT-1234" becomes 1234. An id
                // with no digits at all leaves an empty string, which makes parseLong throw
                // NumberFormatException out of isLicensed.
                long featLong = Long.parseLong(featureId);
                checkedoutLicense = licensingManager.checkout(featLong, this,
                        new LicenseDescriptor(featLong, getLicenseDescription()));
                // The result is kept even when it is invalid, so that close() can later detach
                // this observer through releaseLicense.
                license = checkedoutLicense;
            } else {
                getLogger().error(
                        "Unable to locate LicensingManager to checkout license for " + "feature ID " + featureId);
            }
        }
        return checkedoutLicense;
    }
}
