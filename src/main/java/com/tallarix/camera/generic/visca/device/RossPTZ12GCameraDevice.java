package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericCameraSlot0Device;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.IPtzCameraType;
import com.tallarix.camera.generic.visca.device.model.RossPTZ12GCameraModel;
import com.tallarix.camera.generic.visca.device.model.RossPTZ12GTallyManager;
import com.tallarix.camera.generic.visca.device.model.RossPtzCameraType;
import com.tallarix.camera.generic.visca.protocol.RossPTZ12GProtocolAdapter;
import com.tallarix.camera.generic.visca.protocol.RossPTZ12GVideoFormatManager;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * <P>Driver to provide support for ross ptz12G cameras
 * </P>
 */

public class RossPTZ12GCameraDevice
extends AllInOneDevice
{

	private IGenericCameraLogger log;
	
    /** Milliseconds to wait between command packets. */
    private static final int COMMAND_SENDER_GAP_MILLIS = 0;
    /** Milliseconds to wait for ack to command packet. */
    private static final int COMMAND_SENDER_ACK_TIMEOUT_MILLIS = 150;
    /** Milliseconds to wait for done response to specific command packet. */
    private static final int COMMAND_SENDER_DONE_TIMEOUT_MILLIS = 40000;     // 40 seconds
    /** Milliseconds to wait for response to an inquiry packet. */
    private static final int COMMAND_SENDER_INQ_TIMEOUT_MILLIS = 150;

    /** ROSS Video vendor id. */
    public static final int ROSS_VENDOR_ID = 0x04;
    public static final int VENDOR_ID = ROSS_VENDOR_ID;
    /** Model is locked on product. */
    private static final boolean DEVICE_MODEL_LOCKED = true;
    /** This camera does not require a license. */
    private static final boolean DEVICE_LICENSED = false;
    /** This camera does support digital zoom. */
    private static final boolean DEVICE_SUPPORTS_DZOOM = true;
    /** This camera does support variable zoom speed. */
    private static final boolean DEVICE_SUPPORTS_VARIABLE_ZOOM = true;

    /** Camera type for this Ross PTZ12G camera. */
    private final IPtzCameraType cameraType;

    /**
     * <P>Construct the Ross PTZ12G camera device driver.
     * </P>
     */
    public RossPTZ12GCameraDevice(int slotNum, GenericCameraFrame theFrame, 
        ConnectionSettings someSettings, RossPtzCameraType cameraType)
    {
        // Casts to the interface type so that this public constructor and the protected one do not
        // clash, and both share one setup path.
        this(slotNum, theFrame, someSettings, (IPtzCameraType)cameraType);
    }
    
    /**
     * Constructor.
     * Builds the Ross PTZ12G camera device driver.
     * @param theSlot the slot number (device ID) to occupy, 'slot0' for passthrough device.
     * @param theFrame the hosting device, passthrough device or device pool.
     * @param theSettings the connection settings (host name, port number).
     * @param type Camera type enum
     */
    protected RossPTZ12GCameraDevice(int theSlot, GenericCameraFrame theFrame, 
        ConnectionSettings theSettings, IPtzCameraType type)
    {
        // The base constructor runs before cameraType and log are assigned. Any overridden method
        // that the superclass calls during construction therefore sees them still null.
        super(theSlot, theFrame, theSettings);
        cameraType = type;
        log = getLogger();
    }
    
    @Override
    protected ICameraModel createCameraModel() {
        // Each device gets its own model instance, which holds a reference back to this driver.
        return new RossPTZ12GCameraModel(this);
    }
    
    @Override
    public RossPTZ12GProtocolAdapter getProtocolAdapter() {
        // Returns the shared adapter from its static accessor rather than one created per device.
        return RossPTZ12GProtocolAdapter.getProtocolAdapter();
    }

    @Override
    protected InputStream getDeviceResourceStream() {
        // The template is loaded relative to GenericCameraDevice's package, not this class's
        // package.
        return GenericCameraDevice.class.getResourceAsStream("templates/RossPTZ12G.ogjson");
    }


    /**
     * Get the vendor id for Ross.
     * @return the Ross vendor id.
     */
    public int getVendorId() {
        return VENDOR_ID;
    }
    
    /**
     * Get the model number for this particular model.
     * @return the model number of this device.
     */
    public int getModelNumber() {
        // The model number comes from the camera type, so the PTZ_12G, PTZ_12GPLUS and PTZ_NDI
        // factories all share this one driver class.
        return cameraType.getModelNumber();
    }
    
    /**
     * Get the model name of this camera type.
     * @return the model name.
     */
    public String getModelName()
    {
        return cameraType.getModelName();
    }
    
    /**
     * Is this a Ross camera?
     * @return <CODE>true</CODE> if Ross camera.
     */
    public boolean isRossCamera() { return (getVendorId() == VENDOR_ID); }

    /**
     * Is this model locked?
     * @return <CODE>true</CODE> if the device model is locked.
     */
    @Override
    public boolean isDeviceModelLocked() { return DEVICE_MODEL_LOCKED; }
    
    /**
     * Does this camera model require a license?
     * @return <CODE>true</CODE> if this camera model requires a license.
     */
    public boolean isLicenseRequired() {
        return DEVICE_LICENSED;
    }

    /**
     * NDI support depends on the camera type, unlike the fixed capability flags above.
     */
    public boolean getSupportsNdi() {
        return cameraType.getSupportsNdi();
    }
    
    /**
     * Does this camera support digital zoom?
     * @return <CODE>true</CODE> if this camera model supports digital zoom.
     */
    public boolean supportsDzoom() {
        return DEVICE_SUPPORTS_DZOOM;
    }
    
    /**
     * Does this camera support variable zoom?
     * @return <CODE>true</CODE> if this camera model supports variable zoom.
     */
    public boolean supportsVariableZoom() {
        return DEVICE_SUPPORTS_VARIABLE_ZOOM;
    }
    
	/**
	 * A gap of 0 means packets are sent back to back. Done responses may take up to 40 s, while
	 * acks and inquiry replies must arrive within 150 ms.
	 */
	@Override
    public IPViscaCommandSender createCommandSender(AllInOneCameraModel cameraModel)
    throws UnknownHostException {
        ConnectionSettings cameraSettings = getConnectionSettings();
        return new IPViscaCommandSender(cameraModel, cameraSettings, 
            COMMAND_SENDER_GAP_MILLIS, COMMAND_SENDER_ACK_TIMEOUT_MILLIS,
            COMMAND_SENDER_DONE_TIMEOUT_MILLIS, COMMAND_SENDER_INQ_TIMEOUT_MILLIS,
            0);
    }

    @Override
    public TallyManager createTallyManager(GenericModel model) {
        return new RossPTZ12GTallyManager((AllInOneCameraModel)model);
    }

    @Override
    protected String[] getParamListenerList() {
        // Only parameters named here reach paramChanged. Both audio cases handled below must stay
        // in this list.
        return new String[]{ 
            "video.format", "video.res", "video.freq",
            "paintbox.whitebalance.mode", "paintbox.autoexposure.mode", "ptzjoystick.focus.auto_on",
            "params.gateway.visca.enable", "params.gateway.visca.block.auto",
            "params.gateway.furio.enable", "params.gateway.furio.pollOnStatus", 
            "params.gateway.furio.invertIris",
            "tally.enable", "tally.to.camera",
            "audio.enable", "audio.delay.enable"
        };
    }

    
    @Override
    public ExternalObject getExternalObject(int theObjectID, boolean storeInCache, boolean forceRefresh)
    throws ExternalObjectException
    {
        try {
            switch (theObjectID) {
            
                // This case depends on loadModelOverrides. That method sets the feature id to
                // "NONE" when no license is required, so with DEVICE_LICENSED false the wrapper is
                // skipped and the call falls through to the superclass.
                case 3:
                    {
                        // Wrapper menu only when a license feature id is set
                        Param<?> featureId = getParam(OIDUtils.getFrom("params.license.featureid"));
                        // If the parameter is missing, or its value is "NONE", control falls out
                        // of the switch to the superclass lookup.
                        if (featureId != null && !featureId.getValueAsString().equals("NONE")) {
                            ExternalObject eo = ExternalObjectCreator.getDefault()
                                .createExternalObject(theObjectID, "xml",
                                GenericCameraSlot0Device.class.
                                    getResource("templates/SonyBrcWrapper.grid"));
                            ExternalObjectCreator.getDefault().setShowStatus(eo, true);
                            return(eo);
                        }
                        break;
                    }
                
                case 256:
                    {
                        ExternalObject eo = ExternalObjectCreator.getDefault()
                            .createExternalObject(theObjectID, "constraint",
                				GenericCameraSlot0Device.class.
                				getResource("templates/ExternalConstraints/ModelLockedPTZCommsStatusConstraint.ogjson"));
                        ExternalObjectCreator.getDefault().setShowStatus(eo, true);
                        return(eo);
                    }
                                
            
                case 503:
                    {
                        ExternalObject eo = ExternalObjectCreator.getDefault()
                            .createExternalObject(theObjectID, "xml",
                            GenericCameraSlot0Device.class.
                                getResource("templates/RossPTZ12G-Config.grid"));
                        ExternalObjectCreator.getDefault().setShowStatus(eo, false);
                        return(eo);
                    }

                default:
                    break;
            }
        } catch (IOException ioe) {
            // An IOException is only logged. The superclass lookup below is still tried for the
            // same id.
            log.exception(ioe, "loading external object " + Integer.toHexString(theObjectID));
        }
        
        // Reached for every id not handled above, and after a load failure.
        return super.getExternalObject(theObjectID, storeInCache, forceRefresh);
    }
    
    @Override
    protected boolean loadModelOverrides()
    {
        // Here are things that need to be adjusted after the parameter space is defined.
        
        updateParameter("params.setup.model", getModelName(), 0, Param.UpdateType.Init, false);
        
        // This must run before getExternalObject(3) is requested, because that method gates the
        // wrapper on this value.
        if (!isLicenseRequired()) {
            // Set the license feature id to NONE since no license is required.
            updateParameter("params.license.featureid", "NONE", 0, Param.UpdateType.Init, false);
        }
        
        // Flag whether the camera supports NDI.
        int supportsNdiInt = getSupportsNdi() ? 1 : 0;
        // The flag is stored as an int: 1 when NDI is supported, 0 when it is not.
        updateParameter("video.ndi.supported", supportsNdiInt, 0, Param.UpdateType.Init, false);
        
        // With DEVICE_SUPPORTS_DZOOM true, this branch and onVideoModeChanged's constraint swap
        // never both apply.
        if (!supportsDzoom()) {
            // Disable the digital zoom limit selection.
            Param<?> dZoomParam = getParam(OIDUtils.getFrom("ptzjoystick.dzoom.limit"));
            if (dZoomParam != null) {
                dZoomParam.setAccess(0);
                dZoomParam.replaceConstraint(dZoomParam.getConstraint(),
                    getProtocolAdapter().getVideoFormatManager().getDzoomLimitNotSupportedConstraint());
            }
        }
        
        if (!supportsVariableZoom()) {
            // Remove the variable zoom speed toggle
            Param<?> param = getParam(OIDUtils.getFrom("camera.speedbyzoom.on"));
            if (param != null) {
                // The parameter is removed entirely, not just made read-only.
                removeAndCloseParam(param);
            }
        }
        
        // Load the parent class overrides after we have done some camera specific ones like above.
        return super.loadModelOverrides();
    }

    @Override
	protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData) {
		// The superclass restores its stored data first. The two invert settings are then applied
		// on top, and the superclass result is returned unchanged.
		boolean success = super.loadDeviceOverrides(storedSetupData);
        updateIntFromStoredData(storedSetupData, "camera.joystick.invert.horizontal");
        updateIntFromStoredData(storedSetupData, "camera.joystick.invert.vertical");
		return success;
	}

	/**
	 * The joystick invert settings are answered here and never forwarded. An accepted request
	 * echoes the new value; a rejected one re-sends the current value, so the client still gets a
	 * SetResponse.
	 */
	@Override
    protected boolean preProcessRequestParamChange(Param<?> theParam, 
            int theIndex, Object newValue) throws ParameterEncodingException
    {
        String oidstr = theParam.getOid().getStrOID();
        
        boolean pxDone = false;
        boolean set = false;
        boolean reject = false;
        
        // Joystick invert settings are handled as config settings.
        if (oidstr.equals("camera.joystick.invert.horizontal") || oidstr.equals("camera.joystick.invert.vertical"))
        {
            if (handleConfigSettingChangeRequest(theParam, newValue)) {
                set = true;
            } else {
                reject = true;
            }
            pxDone = true;
        }
        
        if (set) {
            // and set the parameter to the requested value.
            ((Param) theParam).setValue(this, newValue, theIndex, Param.UpdateType.SetResponse);
        } else if (reject) {
            ((Param) theParam).setValue(this, theParam.getValue(theIndex), Param.UpdateType.SetResponse);
        }
    
        if (!pxDone) {
            return super.preProcessRequestParamChange(theParam, theIndex, newValue);
        }
        
        // Always true at this point, because false requests return through the superclass above.
        return pxDone;
    }
    
    @Override
    protected void paramChanged(Param<?> theParam) {
        // Unlike preProcessRequestParamChange, this uses getOid().toString(), and the case labels
        // rely on it giving the dotted OID.
        String oidstr = theParam.getOid().toString();
        
        switch (oidstr) {
        // Set access of the audio delay time based on the delay mode.
        case "audio.delay.enable":
        {
            Param<?> audioDelayTime = locateParam("audio.delay.time"); 
            if (audioDelayTime != null) {
                // A value of 2 makes the delay time writable and 3 makes it read-only. Any other
                // value leaves access unchanged.
                if (getIntValueFromParam(oidstr, 0, false) == 2) { 
                    audioDelayTime.setAccess(1);
                } else if (getIntValueFromParam(oidstr, 0, false) == 3) {
                    audioDelayTime.setAccess(0);
                }   
            } else {
                log.error("Unable to locate audio.delay.time on audio interface change.");
            }
        }
        // Handled cases return without calling super.paramChanged.
        return;
                
        // Set access of audio parameters based on delay and enable modes.
        case "audio.enable":
        {
            Param<?> audioDelayEnable = locateParam("audio.delay.enable"); 
            if (audioDelayEnable != null) {
                if (getIntValueFromParam(oidstr, 0, false) == 2) {
                    setParamAccess("audio.volume", 1);
                    setParamAccess("audio.input.type", 1);
                    // When audio is re-enabled, the delay time becomes writable only if the delay
                    // mode is also 2.
                    if (getIntValueFromParam("audio.delay.enable", 0, false) == 2) {
                        setParamAccess("audio.delay.time", 1);
                    }
                    audioDelayEnable.setAccess(1);
                    setParamAccess("audio.encode", 1);
                }
                else if (getIntValueFromParam(oidstr, 0, false) == 3) {
                    // Disabling audio (3) locks every audio control, including the delay time,
                    // whatever the delay mode is.
                    audioDelayEnable.setAccess(0);
                    setParamAccess("audio.delay.time", 0);
                    setParamAccess("audio.volume", 0);
                    setParamAccess("audio.encode", 0);
                    setParamAccess("audio.input.type", 0);
                }
            } else {
                log.error("Unable to locate audio.delay.enable on audio interface change.");
            }
        }
        return;
        
        default:
            break;
        }
        super.paramChanged(theParam);
    }
    
    @Override
    protected void onVideoModeChanged(int theVideoMode) throws ParameterEncodingException, NullPointerException
    {
        
        // This runs before super.onVideoModeChanged, so the dzoom constraint is already updated
        // when the base class reacts to the new mode.
        RossPTZ12GVideoFormatManager vmgr = getProtocolAdapter().getVideoFormatManager();
        
        Param<?> dZoomParam = getParam(OIDUtils.getFrom("ptzjoystick.dzoom.limit"));
        if (dZoomParam != null) {
            if (supportsDzoom()) {
                // The allowed dzoom limits depend on the video mode. The constraint is swapped as
                // well as the access, so values valid only in the old mode are not offered.
                if (vmgr.isValidDzoomMode(theVideoMode)) {
                    // Changing video mode to a mode that allows digital zoom.
                    log.info("New video mode " + vmgr.getModeString(theVideoMode) + " supports digital zoom.");
                    dZoomParam.replaceConstraint(dZoomParam.getConstraint(), vmgr.getDzoomLimitConstraint(true));
                    dZoomParam.setAccess(1);
                } else {
                    // Changing video mode to a mode that does not support digital zoom.
                    log.info("New video mode " + vmgr.getModeString(theVideoMode) + " does not support digital zoom.");
                    dZoomParam.replaceConstraint(dZoomParam.getConstraint(), vmgr.getDzoomLimitConstraint(false));
                    dZoomParam.setAccess(0);
                }
            }
        } else {
            log.debug("Parameter ptzjoystick.dzoom.limit not found when video mode changed.");
        }
        
        super.onVideoModeChanged(theVideoMode);
    }

    @Override
    protected void onFocusModeChanged(byte theFocusMode) {
        // The base class handles the focus mode first. Smart AF is then writable only while focus
        // is auto.
        super.onFocusModeChanged(theFocusMode);
        if (getProtocolAdapter().isFocusModeAuto(theFocusMode)) {
            setParamAccess("ptzjoystick.focus.smart_af", 1);
        } else {
            setParamAccess("ptzjoystick.focus.smart_af", 0);
        }
    }
}
