/*
 * Supplies the camera-specific pieces that ViscaProtocolAdapter needs for a second camera model: a
 * response processor, inquiry and command generators and a video format manager, each taken from
 * its own shared instance. The fixed config and camera query lists include video format and
 * combined noise reduction, and they omit flicker frequency. For this reason getFlickerMode passes
 * the on byte through unchanged. The class also builds per-model shot objects, scales pan and tilt
 * counts to degrees with its own encoder constant, and names the settings to reread after knee or
 * detail changes. The public byte constants give the noise reduction, detail and gamma command
 * values for this model.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.device.SonyBrcX1000Shot;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.IViscaMessageGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.SonyBrcX1000CommandGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.SonyBrcX1000InquiryGenerator;
import com.tallarix.camera.generic.visca.protocol.messagehandler.IViscaMessageResponseProcessor;
import com.tallarix.camera.generic.visca.protocol.messagehandler.SonyBrcX1000MessageResponseProcessor;

/**
 * The constructor is private, so instances come only from getProtocolAdapter.
 */
public class SonyBrcX1000ProtocolAdapter extends ViscaProtocolAdapter {
//
//
// Constants
//
    // RESPONSE DATA LENGTH CONSTANTS
    public static final int PAN_POS_LEN  = 5; // Pan response is 5 bytes long.
    public static final int TILT_POS_LEN = 4; // Tilt response is 4 bytes long.

    // CAMERA AUTO MODE CONSTANTS    
    public static final int CAM_AUTO_MODE_ON  = 0x00; // Indicates auto mode is on.

    // CAMERA NR CONSTANTS
    public static final byte CAM_NR_04_CMDBYTE   = (byte)0x53;
    public static final byte CAM_NR_MODE_OFF     = (byte)0x00; // Indicates Noise Reduction mode is off.
    public static final byte CAM_NR_MODE_MAX     = (byte)0x05; // Indicates Noise Reduction mode is to max.
    public static final byte CAM_NR_MODE_ADV     = (byte)0x7F; // Indicates advanced settings are being used
                                                               // for the NR mode.

    // CAMERA DETAIL MODE
    public static final byte CAM_DETAIL_CMDBYTE = (byte)0x42;
    public static final byte CAM_DETAIL_MODE_CMDBYTE = (byte)0x01;
    public static final byte CAM_DETAIL_CRISP_CMDBYTE = (byte)0x03;
    public static final byte CAM_DETAIL_HV_BALANCE_CMDBYTE = (byte)0x04;
    public static final byte CAM_DETAIL_BW_BALANCE_CMDBYTE = (byte)0x05;
    public static final byte CAM_DETAIL_LIMIT_CMDBYTE = (byte)0x06;

    // CAMERA GAMMA MODE
    public static final byte CAM_GAMMA_BLACK_LEVEL_CMDBYTE   = (byte)0x45;

//
//
// Class Variables
//
    
    private static final int ENCODER_VAL_PER_90_DEG = 0x52ef; // The encoder value for 90 degrees of the camera.

    /**
     * Holds the one adapter, created on first request by getProtocolAdapter.
     */
    private static SonyBrcX1000ProtocolAdapter single = null;

    private final IViscaMessageResponseProcessor cameraMessageProcessor;
    private final IViscaMessageGenerator cameraInquiryGenerator;
    private final IViscaMessageGenerator cameraCommandGenerator;
    /**
     * Fetched from SonyBrcX1000VideoFormatManager.getVideoFormatManager, so it is the same object
     * that method hands out everywhere else.
     */
    private final SonyBrcX1000VideoFormatManager videoFormatManager;

    
    /**
     * Lazily builds the single adapter. Synchronized so that concurrent first calls cannot create
     * two; later calls return the same object.
     */
    public static synchronized SonyBrcX1000ProtocolAdapter getProtocolAdapter()
    {
        if (single == null)
        {
            single = new SonyBrcX1000ProtocolAdapter();
        }
        return single;
    }

    /**
     * The query arrays declared below are initialized before this body runs.
     */
    private SonyBrcX1000ProtocolAdapter()
    {
        cameraMessageProcessor = SonyBrcX1000MessageResponseProcessor.getMessageProcessor();
        cameraInquiryGenerator = SonyBrcX1000InquiryGenerator.getInquiryGenerator();
        cameraCommandGenerator = SonyBrcX1000CommandGenerator.getCommandGenerator();

        videoFormatManager = SonyBrcX1000VideoFormatManager.getVideoFormatManager();
    }

    @Override
    protected IViscaMessageResponseProcessor getCameraMessageProcessor()
    {
        return cameraMessageProcessor;
    }


    @Override
    protected IViscaMessageGenerator getCameraInquiryGenerator()
    {
        return cameraInquiryGenerator;
    }


    @Override
    protected IViscaMessageGenerator getCameraCommandGenerator()
    {
        return cameraCommandGenerator;
    }

    /**
     * The declared return type is the base VideoFormatManager, so callers reach model-specific
     * behaviour, such as the teleconvert check, through its overridden methods.
     */
    @Override
    public VideoFormatManager getVideoFormatManager()
    {
        return videoFormatManager;
    }


    /**
     * The list holds video.format and camera.noisereduction.combined but has no
     * camera.flicker.freq entry, so the flicker on byte alone carries the mode. The same array is
     * returned on every call.
     */
    private final GenericCameraCommand[] ConfigQueryCommands = {
        // Camera commands.
        new GenericCameraCommand("camera.power.on"),
        new GenericCameraCommand("camera.version"),
        new GenericCameraCommand("onscreen.menu.on"),
        new GenericCameraCommand("camera.invert.vert"),
        new GenericCameraCommand("camera.ir.receive.ena"),
        new GenericCameraCommand("camera.flicker.on"),
        new GenericCameraCommand("camera.noisereduction.combined"),
        new GenericCameraCommand("video.format"),
        new GenericCameraCommand("camera.joystick.invert.horizontal"),
        new GenericCameraCommand("camera.joystick.invert.vertical"),
        new GenericCameraCommand("camera.tally.on")
    };

    @Override
    protected GenericCameraCommand[] getConfigQueryCommands()
    {
        return ConfigQueryCommands;
    }

    /**
     * Unlike the H900 list, it reads knee on, knee auto, detail auto, autofocus, digital zoom and
     * teleconvert state. Its detail entries are the five values reread after a detail auto change.
     */
    private final GenericCameraCommand[] CameraQueryCommands = {
        // Exposure controls commands.
        new GenericCameraCommand("paintbox.whitebalance.mode"),      // Auto1, Auto2, OnePush Trigger, Manual.
        new GenericCameraCommand("paintbox.autoexposure.mode"),      // Full Auto, Iris Pri, Shutter Pri, M
        new GenericCameraCommand("paintbox.backlight.on"), 
        new GenericCameraCommand("ptzjoystick.focus.auto_on"),       // AF On/Off
        new GenericCameraCommand("paintbox.knee.on"), 
        new GenericCameraCommand("paintbox.knee.auto.on"),           // On/Off
        new GenericCameraCommand("paintbox.knee.slope.total"), 
        new GenericCameraCommand("paintbox.knee.total.point"),
        new GenericCameraCommand("paintbox.detail.auto.on"),
        new GenericCameraCommand("paintbox.whitebalance.gain.b"), 
        new GenericCameraCommand("paintbox.whitebalance.gain.r"), 
        new GenericCameraCommand("paintbox.shutter.preset"),
        new GenericCameraCommand("paintbox.mastergain"),
        new GenericCameraCommand("paintbox.iris.control"),
        new GenericCameraCommand("ptzjoystick.dzoom.on"),            // On/Off
        new GenericCameraCommand("ptzjoystick.teleconvert.on"),      // On/Off
        new GenericCameraCommand("ptzjoystick.pos.zoom"),            // Returns position Values
        new GenericCameraCommand("ptzjoystick.pos.pantilt"),
        new GenericCameraCommand("ptzjoystick.pos.focus"),

        // Image controls
        new GenericCameraCommand("paintbox.nd_filter"),              // Manual Only: Clear(0x00), ND1(0x01),
                                                                     //               ND2(0x03), ND3(0x07)   

        new GenericCameraCommand("paintbox.gamma.mode"),             // m Gamma Mode: Low, Mid, High
        new GenericCameraCommand("paintbox.gamma.total"),            // m Gamma Total ID: 0x00(Straight) to 0x3f(0.188)
        new GenericCameraCommand("paintbox.gamma.m_black"),          // On/Off
        new GenericCameraCommand("paintbox.gamma.black.level"),      // m Black Level: 0x00 (Max Suppression) to 0x3f (Min Suppression)

        new GenericCameraCommand("paintbox.detail.level"),
        new GenericCameraCommand("paintbox.detail.crisp"),           // Wider/Narrower: 0x00(High) to 0x1f(Low)
        new GenericCameraCommand("paintbox.detail.hvratio"),         // V/H: 0x00(Wider) to 0x0f(Narower)
        new GenericCameraCommand("paintbox.detail.limit"),           // L ---> H: 0x00 (Max Suppress) to 0x7f (Min Suppress)
        new GenericCameraCommand("paintbox.detail.bw.balance")       // Blk(-) <--> Wht(+): 0x00(Max Suppression) to 0x7f (Min Suppression)
   };


    @Override
    protected GenericCameraCommand[] getCameraQueryCommands()
    {
        return CameraQueryCommands;
    }

    /**
     * Returns the on byte as the mode number and ignores freqByte. Widening a byte to int keeps
     * its sign, so byte values from 0x80 upward come back negative.
     */
    @Override
    public int getFlickerMode(byte onByte, byte freqByte)
    {
        return onByte;
    }

    /**
     * Adds no entries of its own, so the map is exactly what the base class builds.
     */
    @Override
    protected void populateConfirmStableMap()
    {
        super.populateConfirmStableMap();
        
    }

    /**
     * Creates a new SonyBrcX1000Shot on every call; nothing is cached by shotId, so each caller
     * gets its own object.
     */
    @Override
    public Shot getShot(int shotId) 
    {
        return new SonyBrcX1000Shot(shotId);
    }    

    /**
     * Uses 0x52ef (21231) counts per 90 degrees, so 21231 gives 90.0 and -21231 gives -90.0. The
     * constant differs slightly from the H900 adapter's, so results from the two adapters are not
     * interchangeable.
     */
    @Override
    public float convertPanToDeg(int panVal)
    {
        float panEncoder = panVal;
        return (panEncoder / ENCODER_VAL_PER_90_DEG) * 90.0f;
    }

    /**
     * Uses the same scale as pan; 0 counts gives 0.0 degrees, and no clamping is done.
     */
    @Override
    public float convertTiltToDeg(int tiltVal)
    {
        float tiltEncoder = tiltVal;
        return (tiltEncoder / ENCODER_VAL_PER_90_DEG ) * 90.0f;
    }

    /**
     * Maps a setting that has just changed to the settings to read again, returning a fresh array
     * each time. Unlisted names go to the base class, and a null name throws NullPointerException
     * from the string switch.
     */
    @Override
    public String[] getFollowOnMessageOids(String oidStr)
    {
        String oid = oidStr;
        switch (oid)
        {
            case "paintbox.knee.on":
            // Set the knee point and slope values.
            return (new String[] {"paintbox.knee.auto.on", "paintbox.knee.total.point",
                                    "paintbox.knee.slope.total"});

            // This list is the knee.on list without the auto flag itself.
            case "paintbox.knee.auto.on":
            // If the knee auto mode turns on then reset the point and slope values.
            return (new String[] {"paintbox.knee.total.point", "paintbox.knee.slope.total"});

            // Switching detail auto rereads all five manual detail values, because the camera may
            // have changed them.
            case "paintbox.detail.auto.on":
            return (new String[] {"paintbox.detail.level", "paintbox.detail.crisp",
                    "paintbox.detail.hvratio", "paintbox.detail.bw.balance",
                    "paintbox.detail.limit"});

            default:
            return super.getFollowOnMessageOids(oid);
        }
    }
}
