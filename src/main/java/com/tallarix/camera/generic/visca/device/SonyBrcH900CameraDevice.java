/*
 * Drives a Sony BRC-H900 camera over IP VISCA on top of AllInOneDevice, supplying its protocol
 * adapter, parameter template, tally manager and command sender timing. paramChanged sends knee
 * and detail switch changes to private handlers that set which dependent controls are writable,
 * and passes every other OID to the base class. onFlickerChanged merges the flicker on and
 * frequency values into one camera.flicker value through the protocol adapter. External objects 3
 * and 503 come from grid templates; any other id goes to the base class.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericCameraSlot0Device;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.ViscaTallyManager;
import com.tallarix.camera.generic.visca.protocol.SonyBrcH900ProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

/**
 * <P>Driver to provide support for Sony BRC-H900 cameras
 * </P>
 */

public class SonyBrcH900CameraDevice
extends AllInOneDevice
{

	/**
	 * Set in the constructor and used to log failures in onFlickerChanged and getExternalObject.
	 */
	private IGenericCameraLogger log;
	
    /** Milliseconds to wait between command packets. */
    private static final int COMMAND_SENDER_GAP_MILLIS = 40;
    /** Milliseconds to wait for ack to command packet. */
    private static final int COMMAND_SENDER_ACK_TIMEOUT_MILLIS = 50;
    /** Milliseconds to wait for done response to specific command packet. */
    private static final int COMMAND_SENDER_DONE_TIMEOUT_MILLIS = 20000;     // 20 seconds
    /** Milliseconds to wait for response to an inquiry packet. */
    private static final int COMMAND_SENDER_INQ_TIMEOUT_MILLIS = 50;

    /** Model is unlocked on product. */
    private static final boolean DEVICE_MODEL_LOCKED = false;

    /**
     * <P>Construct the Visca Sony BRC-H900 camera device driver.
     * </P>
     */
    public SonyBrcH900CameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings cameraSettings) {
        super(slotNum, frame, cameraSettings);
        // Java runs the base constructor first, so log stays null until this line.
        log = getLogger();
    }

    @Override
    public SonyBrcH900ProtocolAdapter getProtocolAdapter() {
        // Obtained from the adapter's static factory; onFlickerChanged uses it to encode the
        // flicker mode.
        return SonyBrcH900ProtocolAdapter.getProtocolAdapter();
    }
    
    @Override
    protected InputStream getDeviceResourceStream() {
        // The relative name resolves against the GenericCameraDevice package, not this class's
        // package, and yields null if the template is absent.
        return GenericCameraDevice.class.getResourceAsStream("templates/SonyH900.ogjson");
    }

    @Override
    public TallyManager createTallyManager(GenericModel model) {
        // The model must be an AllInOneCameraModel, or the cast throws ClassCastException.
        return new ViscaTallyManager((AllInOneCameraModel)model);
    }
    
    /**
     * Is this model locked?
     * @return <CODE>true</CODE> if the device model is locked.
     */
    @Override
    public boolean isDeviceModelLocked() { return DEVICE_MODEL_LOCKED; }
    
	@Override
    public IPViscaCommandSender createCommandSender(AllInOneCameraModel cameraModel)
    throws UnknownHostException {
        ConnectionSettings cameraSettings = getConnectionSettings();
        // Timing here is a 40 ms gap between packets, 50 ms to wait for an ack or an inquiry
        // reply, and 20 s to wait for completion.
        return new IPViscaCommandSender(cameraModel, cameraSettings, 
            COMMAND_SENDER_GAP_MILLIS, COMMAND_SENDER_ACK_TIMEOUT_MILLIS,
            COMMAND_SENDER_DONE_TIMEOUT_MILLIS, COMMAND_SENDER_INQ_TIMEOUT_MILLIS,
            0);
    }

    @Override
    protected String[] getParamListenerList() {
        // Includes the knee and detail switches that paramChanged handles itself, and the two
        // flicker values that onFlickerChanged reads.
        return new String[]{ 
                "paintbox.whitebalance.mode", "paintbox.autoexposure.mode",
                "ptzjoystick.focus.auto_on",
                "camera.flicker.on", "camera.flicker.freq",
                "params.gateway.visca.enable", "params.gateway.visca.block.auto",
                "params.gateway.furio.enable", "params.gateway.furio.pollOnStatus", 
                "params.gateway.furio.invertIris",
                "tally.enable", "tally.to.camera",
                "paintbox.detail.on",
                "paintbox.knee.on", "paintbox.knee.auto.on"
        };
    }

    @Override
    protected void paramChanged(Param<?> theParam) {
        // Matching is by exact OID string, so a renamed OID falls through to the default branch.
        String oidstr = theParam.getOid().toString();
        
        switch (oidstr) {
            // Both knee switches run the same handler, which reads both values again, so the order
            // of the two changes does not matter.
            case "paintbox.knee.on":
            case "paintbox.knee.auto.on":
                onKneeStateChanged();
                // Returning here means the base paramChanged never sees knee or detail changes.
                return;
                
            case "paintbox.detail.on":
                onDetailStateChanged();
                return;
        
            default:
                break;
        }
        super.paramChanged(theParam);
    }
    
    @Override
    protected void onFlickerChanged() {
        // If flickerParam or either value below is null, the setValue or byteValue call throws
        // NullPointerException, which the handler below logs.
        Param<?> flickerParam = locateParam("camera.flicker");
        
        Integer onVal = getIntValueFromParam("camera.flicker.on", 0, false);
        Integer freqVal = getIntValueFromParam("camera.flicker.freq", 0, false);
        
        try {
            
            // byteValue keeps only the low 8 bits, so 2 stays 2 but 258 would also become 2.
            int flickerVal = getProtocolAdapter().getFlickerMode(
                    onVal.byteValue(), freqVal.byteValue());        
        
            // Written with UpdateType.Report, as a value reported from the camera rather than a
            // user request.
            flickerParam.setValue(this, (Integer)flickerVal, 0, Param.UpdateType.Report);
        } catch (ParameterEncodingException pee) {
            log.exception(pee, "Updating flicker parameter");
        } catch (NullPointerException ne) {
            log.exception(ne, "Updating flicker parameter");
        }
    }
    
    /**
     * Get external objects by id
     */
    @Override
    public ExternalObject getExternalObject(int theObjectID, boolean storeInCache, boolean forceRefresh)
    throws ExternalObjectException
    {
        try {
            switch (theObjectID) {
            
                // Unlike the Ross driver, which requires a license feature id other than NONE,
                // this always serves the wrapper grid, with status shown.
                case 3:
                    {
                        ExternalObject eo = ExternalObjectCreator.getDefault()
                            .createExternalObject(theObjectID, "xml",
                                    GenericCameraSlot0Device.class.getResource("templates/SonyBrcWrapper.grid"));
                        ExternalObjectCreator.getDefault().setShowStatus(eo, true);
                        return(eo);
                    }
            
                // Same template loading as id 3, but with status hidden.
                case 503:
                    {
                        ExternalObject eo = ExternalObjectCreator.getDefault()
                            .createExternalObject(theObjectID, "xml",
                            		GenericCameraSlot0Device.class.getResource("templates/SonyBrc-H900-Config.grid"));
                        ExternalObjectCreator.getDefault().setShowStatus(eo, false);
                        return(eo);
                    }

                default:
                    break;
            }
        } catch (IOException ioe) {
            // The id is logged in hex, so 503 appears as 1f7; after logging, the request still
            // falls through to the base class.
            log.exception(ioe, "loading external object " + Integer.toHexString(theObjectID));
        }
        
        return super.getExternalObject(theObjectID, storeInCache, forceRefresh);
    }
    
    /**
     * Detail controls are read-only while detail is off (3), otherwise writable.
     */
    private void onDetailStateChanged() {
        
        int detail = getIntValueFromParam("paintbox.detail.on", 0, false);
        // For example, detail 3 gives access 0 (read-only), and detail 2 gives 1 (writable).
        int detailAccess = (detail == 3) ? 0 : 1;
        
        // All six detail controls always share one access value.
        setParamAccess("paintbox.detail.level", detailAccess);
        setParamAccess("paintbox.detail.crisp", detailAccess);
        setParamAccess("paintbox.detail.frequency", detailAccess);
        setParamAccess("paintbox.detail.hvratio", detailAccess);
        setParamAccess("paintbox.detail.limiter.w", detailAccess);
        setParamAccess("paintbox.detail.limiter.b", detailAccess);
    }
    
    /**
     * Knee auto and knee controls are read-only while knee is off (3).
     * With knee on, the knee controls are read-only while knee auto is 0.
     */
    private void onKneeStateChanged() {
        
        int knee = getIntValueFromParam("paintbox.knee.on", 0, false);
        // Any knee value other than 3 counts as enabled.
        boolean enabled = knee != 3; 
        
        int kneeAccess = (enabled) ? 1 : 0;
        
        // Auto access starts equal to knee access and can only drop to 0, never rise above it.
        int autoAccess = kneeAccess;
        if (enabled) {
            // The name reads as "auto on" when the stored value is 0; in that case the three
            // manual knee controls become read-only.
            boolean autoOn = getIntValueFromParam("paintbox.knee.auto.on", 0, false) == 0;
            if (autoOn) {
                autoAccess = 0;
            }
        }
        
        // Traced: knee 3 locks all four; knee 2 with auto 0 leaves only the auto toggle writable;
        // knee 2 with auto 1 leaves all four writable.
        setParamAccess("paintbox.knee.auto.on", kneeAccess);
        setParamAccess("paintbox.knee.total.point", autoAccess);
        setParamAccess("paintbox.knee.slope.total", autoAccess);
        setParamAccess("paintbox.knee.sat", autoAccess);
    }
}
