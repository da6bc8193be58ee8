package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.RossPTZ12GShot;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.IViscaMessageGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.RossPTZ12GCommandGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.RossPTZ12GInquiryGenerator;
import com.tallarix.camera.generic.visca.protocol.messagehandler.IViscaMessageResponseProcessor;
import com.tallarix.camera.generic.visca.protocol.messagehandler.RossPTZ12GMessageResponseProcessor;

/**
 * Protocol adapter for the Ross PTZ12G Camera
 *
 */
public class RossPTZ12GProtocolAdapter extends ViscaProtocolAdapter {
    // Camera 04 command codes
    public final static byte CAM_INVERT_HORZ_04_CMDBYTE = 0x61;
    /**
     * These noise reduction codes are the command bytes sent for camera.noisereduction.2d and
     * camera.noisereduction.3d, both of which appear in the configuration query and in the preset
     * cut follow-on list.
     */
    public final static byte CAM_2DNR_04_CMDBYTE = 0x53;
    public final static byte CAM_3DNR_04_CMDBYTE = 0x54;
    public final static byte CAM_MOUNTMODE_04_CMDBYTE = 0x67;
    public final static byte CAM_DZOOM_LIMIT_04_CMDBYTE = 0x26;
    public final static byte CAM_FLICKER_R_04_CMDBYTE = 0x3C;

    // Camera audio command codes
    public final static byte AUDIO_ENABLE_04_CMDBYTE = 0x68;
    public final static byte AUDIO_INPUT_TYPE_04_CMDBYTE = 0x6B;
    public final static byte AUDIO_VOLUME_04_CMDBYTE = 0x6E;
    public final static byte AUDIO_DELAY_ENABLE_04_CMDBYTE = 0x6F;
    public final static byte AUDIO_DELAY_TIME_04_CMDBYTE = 0x6A;
    public final static byte AUDIO_ENCODE_04_CMDBYTE = 0x6D;

    // Camera 7E 01 command codes
    public final static byte FOCUS_SMART_AF_7E01_CMDBYTE = 0x01;
    /**
     * This shares the value 0x01 with FOCUS_SMART_AF_7E01_CMDBYTE, so the two command bytes cannot
     * be told apart by value alone and must be distinguished by the oid or message context.
     */
    public final static byte CAMERA_FIRMWARE_V_7E01_CMDBYTE = 0x01;

    // Max length of a pan or tilt position in host message
    public final static int PAN_POS_LEN = 0x04;
    /**
     * Both lengths are 4, so a pan or tilt position occupies four entries in a host message.
     */
    public final static int TILT_POS_LEN = 0x04;

    // Pan/tilt encoder values per 90 deg conversion
    private static final int ENCODER_VAL_PER_90_DEG = 14400;
    
    // Camera/UI command values
    public final static int CAM_TALLY_COLOUR_RED    = 0x05; 
    /**
     * Tally colours are camera values, and OFF is 0x00 rather than a third colour code.
     */
    public final static int CAM_TALLY_COLOUR_GREEN  = 0x06;
    public final static int CAM_TALLY_COLOUR_OFF    = 0x00;
    public final static int CAM_FIRMWARE_VERSION_DATA_LEN     = 8;

    // Camera/UI iris value for closed:
    public final static int CAM_IRIS_CLOSED = 0x0F;
    /**
     * The UI shows closed iris as 0 while the camera reports it as 0x0F, so values must be mapped
     * between the two scales in both directions.
     */
    public final static int UI_IRIS_CLOSED= 0x00;

    /**
     * Motion sync and preset speed are polled in the camera inquiry list as
     * camera.preset.motion.sync and camera.preset.speed.
     */
    public final static byte CAM_MOTION_SYNC_CMDBYTE =	0x38;
    public final static byte CAM_PRESET_SPEED_CMDBYTE =	0x20;

    // Confirmation messages must be sent with an addition delay for White Balance Gain Red and Blue messages
    private static final int CONFIRM_STABLE_RBGAIN_MSG_GAP_MILLIS = 500;
    
    /** Singleton instance of RossPTZ12GProtocolAdapter */
    private static RossPTZ12GProtocolAdapter single = null; 

    /**
     * Get the singleton instance of RossPTZ12GProtocolAdapter
     * @return ProtocolAdapter
     */
    public static synchronized RossPTZ12GProtocolAdapter getProtocolAdapter() {
        // Lazy creation is done inside a synchronized method, so concurrent first callers all
        // receive the same instance.
        if (single == null) {
            single = new RossPTZ12GProtocolAdapter();
        }
        return single;
    }
    
    /** RossPTZ12GProtocolAdapter ViscaMessageResponseProcessor instance */
    private final IViscaMessageResponseProcessor cameraMessageProcessor; 

    /** RossPTZ12GProtocolAdapter ViscaMessageGenerator for inquiry */
    private final IViscaMessageGenerator cameraInquiryGenerator; 
    
    /** RossPTZ12GProtocolAdapter ViscaMessageGenerator for command */
    private final IViscaMessageGenerator cameraCommandGenerator; 
    
    /** RossPTZ12GProtocolAdapter VideoFormatManager instance */
    private final RossPTZ12GVideoFormatManager videoFormatManager;

    /**
     * RossPTZ12GProtocolAdapter Constructor
     */
    protected RossPTZ12GProtocolAdapter() {
        // Every collaborator is a shared singleton, so this adapter holds no per-camera state of
        // its own in these fields.
        this.cameraMessageProcessor = RossPTZ12GMessageResponseProcessor.getMessageProcessor();
        this.cameraInquiryGenerator = RossPTZ12GInquiryGenerator.getInquiryGenerator();
        this.cameraCommandGenerator = RossPTZ12GCommandGenerator.getCommandGenerator();
        this.videoFormatManager = RossPTZ12GVideoFormatManager.getVideoFormatManager();
    }

    @Override
    protected void populateInquireAfterSetMap() {
        super.populateInquireAfterSetMap();
        // A preset cut rewrites many parameters at once, so it is re-inquired after a set; the
        // follow-on oids it affects are listed in getFollowOnMessageOids.
        addToInquireAfterSetMap("camera.preset.cut", null);         //cut overwrites many params
    }

    @Override
    protected void populateConfirmStableMap()
    {
        super.populateConfirmStableMap();
        // Red and blue white balance gains must be confirmed stable before being accepted, using
        // the base retry count, and they also get the longer gap from
        // getConfirmStableMsgGapMillis.
        addToConfirmStableMap("paintbox.whitebalance.gain.r",getConfirmAfterStableRetries());
        addToConfirmStableMap("paintbox.whitebalance.gain.b",getConfirmAfterStableRetries());
    }

    @Override
    public int getConfirmStableMsgGapMillis(GenericCameraParamChangeRequest req)
    {
        //special case for slower gap for r & b msgs
        if(req.getOidString().equals("paintbox.whitebalance.gain.r") || req.getOidString().equals("paintbox.whitebalance.gain.b"))
        {
            // Red and blue gain confirmations wait 500 ms between messages, while every other oid
            // uses the base gap. This assumes req and its oid string are not null.
            return CONFIRM_STABLE_RBGAIN_MSG_GAP_MILLIS;
        }
        else
            return super.getConfirmStableMsgGapMillis(req);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#getCameraMessageProcessor()
     */
    @Override
    protected IViscaMessageResponseProcessor getCameraMessageProcessor() {
        return cameraMessageProcessor;
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#getCameraInquiryGenerator()
     */
    @Override
    protected IViscaMessageGenerator getCameraInquiryGenerator() {
        return cameraInquiryGenerator;
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#getCameraCommandGenerator()
     */
    @Override
    protected IViscaMessageGenerator getCameraCommandGenerator() {
        return cameraCommandGenerator;
    }

    @Override
    public RossPTZ12GVideoFormatManager getVideoFormatManager() {
        return videoFormatManager;
    }
    
    // INQUIRY COMMANDS
    /** Camera Configuration Query commands */ 
    private final GenericCameraCommand[] ConfigQueryCommands = {
            new GenericCameraCommand("camera.power.on"),            // Power On
            new GenericCameraCommand("camera.version"),             // Camera Version
            new GenericCameraCommand("camera.firmware"),            // Camera Firmware version
            new GenericCameraCommand("onscreen.menu.on"),           // Onscreen menu On/Off
            new GenericCameraCommand("camera.mountmode"),           // Mount Mode
            new GenericCameraCommand("camera.invert.vert"),         // Vertical Invert
            new GenericCameraCommand("camera.invert.horz"),         // Horizontal Invert
            new GenericCameraCommand("camera.ir.receive.ena"),      // Infrared Remote Receiver On/Off
            new GenericCameraCommand("camera.speedbyzoom.on"),      // Speed by Zoom On/Off
            new GenericCameraCommand("camera.flicker"),             // Flicker Elimination
            new GenericCameraCommand("ptzjoystick.focus.smart_af"), // Smart AF
            new GenericCameraCommand("camera.noisereduction.2d"),   // 2D Noise Reduction On/Off
            new GenericCameraCommand("camera.noisereduction.3d"),   // 3D Noise Reduction On/Off
            new GenericCameraCommand("video.format"),               // Video Format
            new GenericCameraCommand("camera.tally.on"),            // Tally
            new GenericCameraCommand("camera.tally"),               // Tally colour
            new GenericCameraCommand("audio.enable"),               // Audio Enable
            new GenericCameraCommand("audio.input.type"),           // Audio Input
            new GenericCameraCommand("audio.volume"),               // Audio Volume
            new GenericCameraCommand("audio.delay.enable"),         // Audio Delay Enable
            new GenericCameraCommand("audio.delay.time"),           // Audio Delay Time
            new GenericCameraCommand("audio.encode"),               // Audio Encode Type
    };

    @Override
    protected GenericCameraCommand[] getConfigQueryCommands() {
        // The array itself is returned rather than a copy, so callers share it and must not modify
        // it.
        return ConfigQueryCommands;
    }


    /** Camera Inquiry commands */ 
    private final GenericCameraCommand[] CameraQueryCommands = {
            new GenericCameraCommand("paintbox.whitebalance.mode"),     // White Balance Mode
            new GenericCameraCommand("paintbox.autoexposure.mode"),     // Exposure Mode
            new GenericCameraCommand("paintbox.backlight.on"),          // Backlight On/Off
            new GenericCameraCommand("ptzjoystick.focus.auto_on"),      // Focus Mode: Auto
            new GenericCameraCommand("ptzjoystick.dzoom.limit"),        // Digital Zoom Limit
            new GenericCameraCommand("paintbox.whitebalance.gain.b"),   // White Balance Blue gain
            new GenericCameraCommand("paintbox.whitebalance.gain.r"),   // White Balance Red gain
            new GenericCameraCommand("paintbox.shutter.preset"),        // Exposure Shutter value
            new GenericCameraCommand("paintbox.mastergain"),            // Exposure Gain value
            new GenericCameraCommand("paintbox.iris.control"),          // Exposure Iris value
            new GenericCameraCommand("ptzjoystick.pos.zoom"),           // Lens Zoom value
            new GenericCameraCommand("ptzjoystick.pos.pantilt"),        // Lens Pan/Tilt position value
            new GenericCameraCommand("ptzjoystick.pos.focus"),          // Lens Focus Value
            new GenericCameraCommand("camera.preset.motion.sync"),      // Motion sync mode
            new GenericCameraCommand("camera.preset.speed"),          // Preset Speed
    };

    /* (non-Javadoc)
     * @see com.tallarix.camera.generic.visca.protocol.ProtocolAdapter#getCameraQueryCommands()
     */ 
    @Override
    protected GenericCameraCommand[] getCameraQueryCommands() {
        // This array is shared with callers like the configuration list, so it must not be
        // modified.
        return CameraQueryCommands;
    }

    /** Flicker mode from the On/Off and frequency response bytes */
    @Override
    public int getFlickerMode(byte onOffByte, byte frequencyByte) {
        // On/Off is not sent to the UI; the frequency alone gives the flickerMode value.
        return frequencyByte;
    }

    /**
     * Get a camera specific instance of a Shot.  
     * @param ordinal
     * @return shot
     */
    @Override
    public Shot getShot(int ordinal) {
        // A new shot is created on every call and is not cached.
        return new RossPTZ12GShot(ordinal);
    }

    /**
     * Convert pan position from camera unit to degrees
     */
    @Override
    public float convertPanToDeg(int cameraUnits) {
        // 14400 encoder counts equal 90 degrees, so a reading of 7200 gives 45.0 and -14400 gives
        // -90.0. Negative counts produce negative degrees.
        float encoderCount = (float)cameraUnits;
        return encoderCount / (float)ENCODER_VAL_PER_90_DEG * 90.0f;
    }

    /**
     * Convert tilt position from camera unit to degrees
     */
    @Override
    public float convertTiltToDeg(int cameraUnits) {
        // Tilt uses the same 14400 counts per 90 degrees scale as pan, so 3600 counts gives 22.5
        // degrees.
        float encoderCount = (float)cameraUnits;
        return encoderCount / (float)ENCODER_VAL_PER_90_DEG * 90.0f;
    }
    
    /** 
     * This method should return the list of oids that are effected when the given oidStr is received 
     * NOTE: This gives a list of all the Scene DeviceParams
     * @param oidStr
     * @return oidList
     */
    @Override
    public String[] getFollowOnMessageOids(String oidStr) {
        String[] oidList = null;
        switch (oidStr) {
            case "camera.preset.cut":
                // These are the scene parameters a cut overwrites, and each is re-read after one.
                // Any new scene parameter must be added here or it will go stale after a cut.
                oidList = new String[]{"ptzjoystick.pos.pantilt", "ptzjoystick.pos.focus", "ptzjoystick.pos.zoom",
                        "paintbox.iris.control", "paintbox.shutter.preset", "paintbox.mastergain",
                        "paintbox.whitebalance.gain.r", "paintbox.whitebalance.gain.b", "ptzjoystick.focus.auto_on",
                        "paintbox.autoexposure.mode", "paintbox.whitebalance.mode", "paintbox.backlight.on",
                        "camera.noisereduction.2d", "camera.noisereduction.3d", "camera.flicker"};
                break;
            default:
                // Any other oid defers to the base class, which may return null.
                oidList = super.getFollowOnMessageOids(oidStr);
        }
        return oidList;
    }

    @Override
    public boolean isSpeedByZoomActive(Integer val) {
        // Only a value of exactly 1 counts as active. Null or any other value means inactive.
        return val != null && val == 1;
    }

}
