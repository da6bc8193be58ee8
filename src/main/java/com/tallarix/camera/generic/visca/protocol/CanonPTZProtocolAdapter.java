/*
 * Configures the VISCA adapter for Canon PTZ cameras as one shared, lazily created instance. It
 * supplies the Canon message processor and generators, the query lists run for configuration and
 * camera state, and Canon timing. The ND filter is added to the stability map, with a 2-second
 * re-check gap and Canon's retry count. Pan and tilt encoder values are turned into degrees on a
 * linear scale. The ping messages depend on the camera state-machine state, and offline cameras
 * get an interface reset instead of a power query.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.device.CanonPtzShot;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.CanonPTZCommandGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.CanonPTZInquiryGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.IViscaMessageGenerator;
import com.tallarix.camera.generic.visca.protocol.messagehandler.CanonPTZMessageResponseProcessor;
import com.tallarix.camera.generic.visca.protocol.messagehandler.IViscaMessageResponseProcessor;

/**
 * VISCA protocol adapter implementation for Canon PTZ cameras.
 * Note in the current implementation of the setter methods, the adapter will assume
 * the specified setting is valid and will attempt to send it to the camera. It is
 * the caller's responsibility to assure specified settings are within the valid
 * range. This adapter is only concerned with delivering messages to the device.
 * Validation is handled at a different level.
 */
public class CanonPTZProtocolAdapter extends ViscaProtocolAdapter {

    private static final int PAN_POS_LEN = 5;
    private static final int TILT_POS_LEN = 4;

    public static final byte CAM_NR_04_CMDBYTE = (byte) 0x53;
    public static final byte CAM_NR_MODE_OFF = (byte) 0x00;
    public static final byte CAM_NR_MODE_MAX = (byte) 0x05;

    // for 90 degs, pan value is 21150
    private static final int ENCODER_VAL_PER_90_DEG = 21150;

    // Time to confirm NDFilter operation completion
    private static final int NDFILTER_CONFIRM_AFTER_STABLE_MILLIS = 2000; // 2 seconds

    /**
     * 0x012C is 300 ms between stability inquiries, and 0x0A is 10 retries; both are returned by
     * the overridden getters below.
     */
    private static final int CANON_CONFIRM_STABLE_MSG_GAP_MILLIS = 0x012C;
    private static final int CANON_CONFIRM_STABLE_RETRIES = 0x0A;

    /**
     * Shared instance for this class only; subclasses have their own static fields.
     */
    private static CanonPTZProtocolAdapter single = null;

    private final IViscaMessageResponseProcessor cameraMessageProcessor;
    private final IViscaMessageGenerator cameraInquiryGenerator;
    private final IViscaMessageGenerator cameraCommandGenerator;
    private final SonyBrcX1000VideoFormatManager videoFormatManager;

    /**
     * The method is synchronized, so concurrent first calls still create only one adapter.
     */
    public static synchronized CanonPTZProtocolAdapter getProtocolAdapter() {
        if (CanonPTZProtocolAdapter.single == null) {
            single = new CanonPTZProtocolAdapter();
        }
        return CanonPTZProtocolAdapter.single;
    }

    /**
     * Constructor
     */
    protected CanonPTZProtocolAdapter() {

        // Collaborators come from their own static factories; video formats are handled by the
        // SonyBrcX1000 format manager.
        this.cameraMessageProcessor = CanonPTZMessageResponseProcessor.getMessageProcessor();
        this.cameraInquiryGenerator = CanonPTZInquiryGenerator.getInquiryGenerator();
        this.cameraCommandGenerator = CanonPTZCommandGenerator.getCommandGenerator();
        this.videoFormatManager = SonyBrcX1000VideoFormatManager.getVideoFormatManager();
    }

    @Override
    protected void populateInquireAfterSetMap() {
        // Explicit override that keeps the inherited map unchanged.
        super.populateInquireAfterSetMap();     // No changes required from defaults
    }

    @Override
    protected IViscaMessageResponseProcessor getCameraMessageProcessor() {
        return this.cameraMessageProcessor;
    }

    @Override
    protected IViscaMessageGenerator getCameraInquiryGenerator() {
        return this.cameraInquiryGenerator;
    }

    @Override
    protected IViscaMessageGenerator getCameraCommandGenerator() {
        return this.cameraCommandGenerator;
    }

    @Override
    public VideoFormatManager getVideoFormatManager() {
        return this.videoFormatManager;
    }

    /**
     * Queries sent to read camera configuration: power, version, flicker and tally.
     */
    private final GenericCameraCommand[] ConfigQueryCommands = {
            new GenericCameraCommand("camera.power.on"),
            new GenericCameraCommand("camera.version"),
            new GenericCameraCommand("camera.flicker.on"),
            new GenericCameraCommand("camera.tally.on")
    };

    /**
     * Queries for the camera's state. Unlike the Lumens list, this one includes digital zoom and
     * the ND filter.
     */
    private final GenericCameraCommand[] CameraQueryCommands = {
            new GenericCameraCommand("paintbox.whitebalance.mode"),
            new GenericCameraCommand("paintbox.autoexposure.mode"),
            new GenericCameraCommand("paintbox.backlight.on"),
            new GenericCameraCommand("ptzjoystick.focus.auto_on"),
            new GenericCameraCommand("paintbox.whitebalance.gain.b"),
            new GenericCameraCommand("paintbox.whitebalance.gain.r"),
            new GenericCameraCommand("paintbox.shutter.preset"),
            new GenericCameraCommand("paintbox.mastergain"),
            new GenericCameraCommand("paintbox.iris.control"),
            new GenericCameraCommand("ptzjoystick.dzoom.on"),
            new GenericCameraCommand("ptzjoystick.pos.zoom"),
            new GenericCameraCommand("ptzjoystick.pos.pantilt"),
            new GenericCameraCommand("ptzjoystick.pos.focus"),
            new GenericCameraCommand("paintbox.nd_filter")
    };

    @Override
    protected GenericCameraCommand[] getConfigQueryCommands() {
        return ConfigQueryCommands;
    }

    @Override
    protected GenericCameraCommand[] getCameraQueryCommands() {
        return CameraQueryCommands;
    }

    /**
     * The flicker mode is taken from the on byte only.
     * @param onByte
     * @param freqByte
     * @return
     */
    @Override
    public int getFlickerMode(byte onByte, byte freqByte) {
        // freqByte is ignored; the on byte is widened to int, so a negative byte stays negative.
        return onByte;
    }

    /**
     * Populates the Map when the object is created.
     * Adds the ND filter to the parent's map. **/
    @Override
    protected void populateConfirmStableMap() {
        // The ND filter entry is added after the parent has filled the map, so it replaces any
        // inherited entry for that OID.
        super.populateConfirmStableMap();   // Populate the parents map first

        // This runs during the superclass constructor. It resolves to the override below, which
        // returns a static constant, so it already gives 10 at that point.
        addToConfirmStableMap("paintbox.nd_filter",getConfirmAfterStableRetries());
    }

    @Override
    protected int getConfirmAfterStableRetries() {
        // Replaces the inherited retry count wherever getConfirmAfterStableRetries is called,
        // including entries the parent adds.
        return CANON_CONFIRM_STABLE_RETRIES;
    }

    /**
     * Returns the number of milliseconds between iterations when checking NDFilter.
     * @param req  - the request for which the check should be generated
     * @return - the time in milliseconds between camera status inquiries
     */
    @Override
    public int getConfirmStableMsgGapMillis(GenericCameraParamChangeRequest req){
        // The ND filter is re-checked every 2000 ms. Every other OID uses the inherited selection,
        // which in the base adapter falls through to the 300 ms gap below for non-joystick OIDs.
        if( req.getOidString().equals("paintbox.nd_filter"))
            return NDFILTER_CONFIRM_AFTER_STABLE_MILLIS;
        else
            return super.getConfirmStableMsgGapMillis(req);
    }

    /**
     * Get the number of milliseconds between messages when confirming an operation is stable
     * @return
     */
    @Override
    protected int getConfirmStableMsgGapMillis() {
        // Also changes the gap that the inherited request-based selection returns for ordinary
        // OIDs.
        return CANON_CONFIRM_STABLE_MSG_GAP_MILLIS;
    }

    @Override
    public Shot getShot(int shotId) {
        // Canon presets use the CanonPtzShot subtype.
        return new CanonPtzShot(shotId);
    }

    @Override
    public float convertPanToDeg (int panVal) {
        float panEncoder = (float) panVal;
        // A linear scale where 21150 encoder counts equal 90 degrees: 21150 gives 90.0, 10575
        // gives 45.0 and -21150 gives -90.0.
        return (float) ((panEncoder/ENCODER_VAL_PER_90_DEG) *  90.0);
    }

    @Override
    public float convertTiltToDeg (int tiltVal) {
        float tiltEncoder = (float) tiltVal;
        // Tilt uses the same scale as pan, so 4230 gives 18.0 degrees.
        return (float) ((tiltEncoder/ENCODER_VAL_PER_90_DEG) *  90.0);
    }

    /**
     *  We don't use the standard app menu for Canon PTZ Cameras
     **/
    @Override
    public String[] getMenuMsgs() {
        // Only the power query is returned as the menu message.
        String[] menuMsg = {"camera.power.on"};
        return menuMsg;
    }


    /**
     * Returns the ping messages used to maintain camera state.
     * Two messages are needed while the camera version is not yet read.
     */
    @Override
    public String[] getPingMsgs(AllInOneCameraStateMachine.GenericCameraState camState) {
        String[] pingMsgs = null;

        // Switching on a null state throws NullPointerException, so callers must pass a real
        // state.
        switch (camState) {
            case OldFirmware:
            case InvalidCam:
                // Old-firmware and invalid-camera states also poll the version, so that a newly
                // read version can move the state machine on.
                String[] pingMsgsInvalid = {"camera.power.on","camera.version"};
                pingMsgs = pingMsgsInvalid;
                break;
            case Standby:
            case Ready:
            case Menu:
            case Loading:
            case WaitPowerOn:
            case UnLicensed:
            case FailedAuth:
                String[] pingMsgs05 = {"camera.power.on"};
                pingMsgs = pingMsgs05;
                break;
            case Offline:
                // An offline camera is sent an interface reset instead of a power query.
                String[] pingMsgs02 = {"camera.if.reset"};
                pingMsgs = pingMsgs02;
                break;
            // Any unlisted state returns null, so callers must handle having no ping messages.
            default:
                pingMsgs = null;
        }

        return pingMsgs;
    }
}
