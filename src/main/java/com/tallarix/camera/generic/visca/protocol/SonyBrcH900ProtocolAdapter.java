/*
 * Supplies the camera-specific pieces that ViscaProtocolAdapter needs for one camera model. These
 * are a response processor and an inquiry and a command generator, each taken from its own shared
 * instance, plus fixed lists of config and camera settings to query. The overridden protected
 * getters expose these objects, and getProtocolAdapter makes sure only one adapter is ever built.
 * The class also turns raw flicker bytes into a mode number, scales pan and tilt encoder counts to
 * degrees, and names the extra settings to read again after a knee or detail change. No video
 * format manager exists for this model, so getVideoFormatManager yields null.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.IViscaMessageGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.SonyBrcH900CommandGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.SonyBrcH900InquiryGenerator;
import com.tallarix.camera.generic.visca.protocol.messagehandler.IViscaMessageResponseProcessor;
import com.tallarix.camera.generic.visca.protocol.messagehandler.SonyBrcH900MessageResponseProcessor;

/**
 * The constructor is private, so instances come only from getProtocolAdapter.
 */
public class SonyBrcH900ProtocolAdapter extends ViscaProtocolAdapter {
//
//
// Constants
//
    // RESPONSE DATA LENGTH CONSTANTS
    public static final int PAN_POS_LEN  = 5; // Pan response is 5 bytes long.
    public static final int TILT_POS_LEN = 4; // Tilt response is 4 bytes long.

    // CAMERA MODE CONSTANTS
    private static final int FLICKER_MODE_OFF  = 0; // Indicates flicker mode is off. 
    /**
     * These mode numbers, with FLICKER_MODE_OFF above, are the only values getFlickerMode can
     * return.
     */
    private static final int FLICKER_MODE_50HZ = 1; // Indicates flicker mode is set at 50hz.
    private static final int FLICKER_MODE_60HZ = 2; // Indicates flicker mode is set at 60hz.
    
    // CONVERSION VALUES
    private static final int ENCODER_VAL_PER_90_DEG = 0x52f8; // The encoder value for 90 degrees of the camera.

    // CAMERA AUTO MODE CONSTANTS    
    public static final int CAM_AUTO_MODE_ON  = 0x00; // Indicates auto mode is on.


//
//
// Class Variables
//
    
    private static SonyBrcH900ProtocolAdapter single = null;

    /**
     * Set once in the constructor from each generator's or processor's own shared instance; final,
     * so they cannot be replaced later.
     */
    private final IViscaMessageResponseProcessor cameraMessageProcessor;
    private final IViscaMessageGenerator cameraInquiryGenerator;
    private final IViscaMessageGenerator cameraCommandGenerator;
    /**
     * Always null for this model; see the constructor.
     */
    private final VideoFormatManager videoFormatManager;

    
    /**
     * Lazily builds the single adapter. Synchronized so that two threads calling at the same
     * moment cannot each create one; every later call returns the same object.
     */
    public static synchronized SonyBrcH900ProtocolAdapter getProtocolAdapter()
    {
        if (single == null)
        {
            single = new SonyBrcH900ProtocolAdapter();
        }
        return single;
    }

    /**
     * Instance field initializers, including the two command arrays below, run before this body,
     * so the object is complete when the constructor returns.
     */
    private SonyBrcH900ProtocolAdapter()
    {
        cameraMessageProcessor = SonyBrcH900MessageResponseProcessor.getMessageProcessor();
        cameraInquiryGenerator = SonyBrcH900InquiryGenerator.getInquiryGenerator();
        cameraCommandGenerator = SonyBrcH900CommandGenerator.getCommandGenerator();

        // No video format manager for this camera.
        videoFormatManager = null;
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
     * Returns null for this camera, so any caller must check for null before using the result.
     */
    @Override
    public VideoFormatManager getVideoFormatManager()
    {
        return videoFormatManager;
    }


    /**
     * Settings read back as configuration. The same array object is returned on every call, so
     * changing an element changes what every later query sends.
     */
    private final GenericCameraCommand[] ConfigQueryCommands = {
        // Camera commands.
        new GenericCameraCommand("camera.power.on"),
        new GenericCameraCommand("camera.version"),
        new GenericCameraCommand("onscreen.menu.on"),
        new GenericCameraCommand("camera.invert.vert"),
        new GenericCameraCommand("camera.ir.receive.ena"),
        new GenericCameraCommand("camera.flicker.on"),
        new GenericCameraCommand("camera.flicker.freq"),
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
     * Camera and image settings to query. Unlike the config list, it includes the zoom, pan/tilt
     * and focus position reads. The trailing comments give the value ranges for each setting.
     */
    private final GenericCameraCommand[] CameraQueryCommands = {
        // Exposure controls commands.
        new GenericCameraCommand("paintbox.whitebalance.mode"),      // Auto1, Auto2, OnePush Trigger, Manual.
        new GenericCameraCommand("paintbox.autoexposure.mode"),      // Full Auto, Iris Pri, Shutter Pri, M
        new GenericCameraCommand("paintbox.backlight.on"), 
        new GenericCameraCommand("paintbox.whitebalance.gain.b"), 
        new GenericCameraCommand("paintbox.whitebalance.gain.r"), 
        new GenericCameraCommand("paintbox.shutter.preset"),
        new GenericCameraCommand("paintbox.mastergain"),
        new GenericCameraCommand("paintbox.iris.control"),
        new GenericCameraCommand("ptzjoystick.pos.zoom"),            // Returns position Values
        new GenericCameraCommand("ptzjoystick.pos.pantilt"),
        new GenericCameraCommand("ptzjoystick.pos.focus"),

        // Image controls
        new GenericCameraCommand("paintbox.knee.total.point"),
        new GenericCameraCommand("paintbox.knee.sat"),               // m Knee Sat Value: 0(Low) to 3(High)
        
        new GenericCameraCommand("paintbox.color.detail.on"),        // On/Off
        new GenericCameraCommand("paintbox.color.detail.level"),     // m Color Detail Level: 0(Lowest) to 15(Highest)
        new GenericCameraCommand("paintbox.color.detail.sat"),       // m Color Detail Sat: 0(Low) to 3(High)
        new GenericCameraCommand("paintbox.color.detail.phase"),     // m Color Detail Phase: 0(Wide) to 31(Narrow)
        new GenericCameraCommand("paintbox.color.detail.width"),     // m Color Detail Width: -0x10(Bright) to 0x0f(Dark)

        new GenericCameraCommand("paintbox.detail.on"),              // On/Off
        new GenericCameraCommand("paintbox.detail.level"),           // m Detail Level: 0x00(Low) to 0x0f(High)
        new GenericCameraCommand("paintbox.detail.frequency"),       // m Detail Freq: 0(Fine) to 31(Coarse)
        new GenericCameraCommand("paintbox.detail.crisp"),           // m Detail Crisp: -0x10(Wider) to 0x0f(Narrower)
        new GenericCameraCommand("paintbox.detail.hvratio"),         // m Detail H-V Ratio: -0x10(V) to 0x0f(H)
        new GenericCameraCommand("paintbox.detail.knee"),            // On/Off
        new GenericCameraCommand("paintbox.detail.limiter.w"),       // m Detail Limit Wht: -0x80(Min Suppress) to 0x7f(Max Suppress)
        new GenericCameraCommand("paintbox.detail.limiter.b"),       // m Detail Limit Blk: -f0 (Max Suppress) to 0xe0 (Min Suppress)

        new GenericCameraCommand("paintbox.gamma.mode"),             // m Gamma Mode: Low, Mid, High
        new GenericCameraCommand("paintbox.gamma.total"),            // m Gamma Total: 0x01(0.45) to 0x07(0.809)
        new GenericCameraCommand("paintbox.gamma.m_black"),          // On/Off


        new GenericCameraCommand("paintbox.bars.on"),

        new GenericCameraCommand("paintbox.color.offset"),           // RGB 

        new GenericCameraCommand("paintbox.color.matrix"),           // Values: Off(0), Low(1), MID(2), and High(3)
        new GenericCameraCommand("paintbox.color.level"),            // Range(-7 to 7)
        new GenericCameraCommand("paintbox.color.phase")             // Range(-7 to 7)
   };


    @Override
    protected GenericCameraCommand[] getCameraQueryCommands()
    {
        return CameraQueryCommands;
    }

    /**
     * Only an on byte of exactly 0x03 means off; any other value counts as on. When on, only a
     * frequency byte of 0 gives 50 Hz, and any other value gives 60 Hz. Example: (0x02, 0x01)
     * returns 2, while (0x03, 0x01) returns 0 because the frequency is ignored when off.
     */
    @Override
    public int getFlickerMode(byte onByte, byte freqByte)
    {
        int flickMode;
        // Check if the flicker mode.
        if (onByte == VISCA_OFF_CMD_BYTE)
        {
            // Flicker mode is off.
            flickMode = FLICKER_MODE_OFF;
        }
        else
        {
            // Mode is either on 60 or 50 hz.
            if (freqByte == 0)
            {
                // On 50 hz.
                flickMode = FLICKER_MODE_50HZ;
            }
            else
            {
                // On 60 hz.
                flickMode = FLICKER_MODE_60HZ;
            }
        }
        return flickMode;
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
     * Scales linearly at 0x52f8 (21240) counts per 90 degrees, done in float so fractions survive:
     * 21240 gives 90.0 and -10620 gives -45.0. Negative counts give negative degrees, and no
     * clamping is done.
     */
    @Override
    public float convertPanToDeg(int panVal)
    {
        float panEncoder = panVal;
        return (panEncoder/ENCODER_VAL_PER_90_DEG) * 90.0f;
    }

    /**
     * Uses the same scale as pan; for example, 4248 counts gives 18.0 degrees.
     */
    @Override
    public float convertTiltToDeg(int tiltVal)
    {
        float tiltEncoder = tiltVal;
        return (tiltEncoder/ENCODER_VAL_PER_90_DEG) * 90.0f;
    }

    /**
     * Maps a setting that has just changed to the settings that must be read again, building a
     * fresh array on each call. Names not listed fall through to the base class. A null name
     * throws NullPointerException from the string switch.
     */
    @Override
    public String[] getFollowOnMessageOids(String oidStr)
    {
        String oid = oidStr;
        switch(oid)
        {
            // Turning knee on also rereads the knee auto flag, because the point, slope and
            // saturation values depend on it.
            case "paintbox.knee.on":
            // Set the knee point, slope, and satuation values.
            return (new String[] {"paintbox.knee.auto.on", "paintbox.knee.total.point",
                                    "paintbox.knee.slope.total", "paintbox.knee.sat"});

            case "paintbox.knee.auto.on":
            // If the knee auto mode turns on then reset the point, slope, and satuation values.
            return (new String[] {"paintbox.knee.total.point", "paintbox.knee.slope.total",
                                    "paintbox.knee.sat"});

            // Only the six manual detail values are reread; paintbox.detail.knee is not among
            // them.
            case "paintbox.detail.on":
            // Set the detail level, frequency, crisp, ratio, and limits.
            return (new String[] {"paintbox.detail.level", "paintbox.detail.frequency",
                    "paintbox.detail.crisp", "paintbox.detail.hvratio",
                    "paintbox.detail.limiter.w", "paintbox.detail.limiter.b"});

            default:
            return super.getFollowOnMessageOids(oid);
        }
    }
}
