/*
 * Supplies the camera-specific parts behind the ViscaProtocolAdapter getters it overrides: a
 * response processor, an inquiry generator, a command generator, a video format manager, two fixed
 * lists of named commands to query, and a command that resets the message sequence number. The
 * adapter is one shared instance, created on the first call to getProtocolAdapter. Its constructor
 * fetches each helper once from that helper's own static getter, so every caller works with the
 * same helper objects. It also turns raw camera values into usable ones: two flicker bytes into an
 * off, 50 Hz or 60 Hz mode, pan and tilt encoder counts into degrees, and a speed-by-zoom value
 * into a flag.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.device.PivotSEShot;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.IViscaMessageGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.PivotSECommandGenerator;
import com.tallarix.camera.generic.visca.protocol.messagegenerator.PivotSEInquiryGenerator;
import com.tallarix.camera.generic.visca.protocol.messagehandler.IViscaMessageResponseProcessor;
import com.tallarix.camera.generic.visca.protocol.messagehandler.PivotSEMessageResponseProcessor;

/**
 * CamC implementation of IViscaProtocolAdapter for PivotSE cameras.
 * <p>
 * This class implements the interface to CamC for PivotSE Visca cameras. It's
 * key responsibility is the creation of the command and inquiries structures that
 * are used by CamC to build the set of camera commands that is placed on the camera
 * command and inquiry queues.
 *
 */
public class PivotSEProtocolAdapter extends ViscaProtocolAdapter {

    // @formatter:off    
    protected static final byte[] IP_VISCA_CONTROL_CMD_RESET_MSGBYTES_PIVOT =
                { (byte) 0x01, (byte) 0xFF };
    
    // PivotSE specific command bytes
    // 0x01 0x04
    public static final byte CAM_INVERT_HORZ_04_CMDBYTE   = (byte) 0x61;
    /**
     * Values of 0x80 and above, like 0xA5 here, only fit a signed Java byte through the (byte)
     * cast, which stores them as negative numbers, so any comparison with these constants has to
     * be made against byte values rather than ints.
     */
    public static final byte CAM_2DNR_04_CMDBYTE          = (byte) 0xA5;
    public static final byte CAM_DZOOM_MODE_04_CMDBYTE    = (byte) 0x36;
    public static final byte CAM_DZOOM_POS_04_CMDBYTE     = (byte) 0x46;
    // 0x01 0x06
    public static final byte CAM_MOUNTMODE_06_CMDBYTE     = (byte) 0xA4;
    public static final byte CAM_SPEED_BY_ZOOM_06_CMDBYTE = (byte) 0xA0;
    
    //
    // Anti-flicker bytes 0x1 0x04
    //
    public static final byte CAM_FLICKER_FREQ_CMDBYTE   = (byte) 0x74;
    
    //
    // Pivot stream bytes
    //
    public static final byte CAM_STREAM_TYPE_MAIN        = (byte) 0xC2;
    public static final byte CAM_STREAM_TYPE_SUB         = (byte) 0xC3;
    /**
     * Subtypes run from 0x00 to 0x06 with no gaps, one per stream setting, and the mainstream and
     * substream entries in ConfigQueryCommands cover the same seven settings: enable, rate, res,
     * encode_mode, frame_rate, bitrate_ctrl and iframe.
     */
    public static final byte CAM_STREAM_SUBTYPE_RES         = (byte) 0x00;
    public static final byte CAM_STREAM_SUBTYPE_RATE        = (byte) 0x01;
    public static final byte CAM_STREAM_SUBTYPE_ENCODE_MODE = (byte) 0x02;
    public static final byte CAM_STREAM_SUBTYPE_FRAME_RATE  = (byte) 0x03;
    public static final byte CAM_STREAM_SUBTYPE_IFRAME      = (byte) 0x04;
    public static final byte CAM_STREAM_SUBTYPE_BITRATE_CTRL= (byte) 0x05;
    public static final byte CAM_STREAM_SUBTYPE_ENABLE      = (byte) 0x06;
    
    //
    // Pan/Tilt Lengths
    //
    public static final int PAN_POS_LEN  = 0x04; // Pivot uses 4 byte Pan
    public static final int TILT_POS_LEN = 0x04; // Pivot uses 4 byte Tilt
    
    //
    // Flicker Modes
    //
    private static final int FLICKER_MODE_OFF  = 0x00;
    /**
     * These are the only values getFlickerMode returns: 0 for off, 1 for 50 Hz, 2 for 60 Hz.
     */
    private static final int FLICKER_MODE_50HZ = 0x01;
    private static final int FLICKER_MODE_60HZ = 0x02;
    
    //
    // Pan/Tilt conversions
    // Encoder values are divided by this amount to get to 90 degrees.
    //
    private static final int ENCODER_VAL_PER_90_DEG = 1296;
    
    //
    // Tally definitions
    //
    public static final int CAM_TALLY_COLOUR_RED   = 2;
    public static final int CAM_TALLY_COLOUR_GREEN = 1;
    public static final int CAM_TALLY_COLOUR_OFF   = 0;
    
    // @formatter:on

    private static PivotSEProtocolAdapter single = null;

    /**
     * Held as the concrete PivotSEVideoFormatManager but handed out by getVideoFormatManager as
     * the base VideoFormatManager type; it is the same shared instance that
     * PivotSEVideoFormatManager.getVideoFormatManager returns to any other caller.
     */
    private final PivotSEVideoFormatManager videoFormatManager;

    // private constructor to enforce the singleton
    private PivotSEProtocolAdapter() {
        // The four helper fields are final, so this constructor is the only place they are set.
        // Each comes from its class's static getter rather than being newly built, so this adapter
        // shares those helpers with any other code that asks for them. The two command arrays
        // further down are field initializers and already exist before this body runs.
        cameraMessageProcessor = PivotSEMessageResponseProcessor.getMessageProcessor();
        cameraInquiryGenerator = PivotSEInquiryGenerator.getInquiryGenerator();
        cameraCommandGenerator = PivotSECommandGenerator.getCommandGenerator();
        videoFormatManager     = PivotSEVideoFormatManager.getVideoFormatManager();
    }

    /**
     * Synchronized so two threads making the first call cannot both see null and build two
     * adapters; every later call returns the instance cached in single.
     */
    public static synchronized PivotSEProtocolAdapter getProtocolAdapter() {
        if (single == null) {
            single = new PivotSEProtocolAdapter();
        }
        return single;
    }

    //
    // Inquiry and command handlers
    //
    private final IViscaMessageResponseProcessor cameraMessageProcessor;
    /**
     * Assigned once in the constructor even though declared after it, and exposed only through the
     * protected getters that follow.
     */
    private final IViscaMessageGenerator cameraInquiryGenerator;
    private final IViscaMessageGenerator cameraCommandGenerator;

    /*
     * (non-Javadoc)
     * 
     * @see com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#
     * getCameraMessageProcessor()
     */
    @Override
    protected IViscaMessageResponseProcessor getCameraMessageProcessor() {
        return cameraMessageProcessor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#
     * getCameraInquiryGenerator()
     */
    @Override
    protected IViscaMessageGenerator getCameraInquiryGenerator() {
        return cameraInquiryGenerator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#
     * getCameraCommandGenerator()
     */
    @Override
    protected IViscaMessageGenerator getCameraCommandGenerator() {
        return cameraCommandGenerator;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#
     * getVideoFormatManager()
     */
    @Override
    public VideoFormatManager getVideoFormatManager()
    {
        return videoFormatManager;
    }

    //
    // List of camera commands related to camera config used to query all
    // the relative camera command values
    //
    private final GenericCameraCommand[] ConfigQueryCommands = { new GenericCameraCommand("camera.power.on"),
                                                                 new GenericCameraCommand("camera.version"),
                                                                 new GenericCameraCommand("onscreen.menu.on"),
                                                                 new GenericCameraCommand("camera.mountmode"),
                                                                 new GenericCameraCommand("camera.invert.vert"),
                                                                 new GenericCameraCommand("camera.invert.horz"),
                                                                 new GenericCameraCommand("camera.ir.receive.ena"),
                                                                 new GenericCameraCommand("camera.speedbyzoom.on"),
                                                                 new GenericCameraCommand("camera.flicker.on"),
                                                                 new GenericCameraCommand("camera.flicker.freq"),
                                                                 new GenericCameraCommand("camera.noisereduction.2d"),
                                                                 new GenericCameraCommand("camera.noisereduction.3d"),
                                                                 new GenericCameraCommand("video.format"),
                                                                 new GenericCameraCommand("mainstream.enable"),
                                                                 new GenericCameraCommand("mainstream.rate"),
                                                                 new GenericCameraCommand("mainstream.res"),
                                                                 new GenericCameraCommand("mainstream.encode_mode"),
                                                                 new GenericCameraCommand("mainstream.frame_rate"),
                                                                 new GenericCameraCommand("mainstream.bitrate_ctrl"),
                                                                 new GenericCameraCommand("mainstream.iframe"),
                                                                 new GenericCameraCommand("substream.enable"),
                                                                 new GenericCameraCommand("substream.rate"),
                                                                 new GenericCameraCommand("substream.res"),
                                                                 new GenericCameraCommand("substream.encode_mode"),
                                                                 new GenericCameraCommand("substream.frame_rate"),
                                                                 new GenericCameraCommand("substream.bitrate_ctrl"),
                                                                 new GenericCameraCommand("substream.iframe"),
                                                                 new GenericCameraCommand("camera.joystick.invert.horizontal"),
                                                                 new GenericCameraCommand("camera.joystick.invert.vertical"),
                                                                 new GenericCameraCommand("camera.tally")};

    @Override
    protected GenericCameraCommand[] getConfigQueryCommands()
    {
        // Returns the field itself, not a copy, so a caller that changes an element changes what
        // every later call here returns.
        return ConfigQueryCommands;
    }

    //
    // List of camera commands related to querying the camera repeatedly during
    // operation. This list shall include any feedbacks we want to update regularly - events
    // shall not be included in this list.
    //
    private final GenericCameraCommand[] CameraQueryCommands = { new GenericCameraCommand("paintbox.whitebalance.mode"),
                                                                 new GenericCameraCommand("paintbox.autoexposure.mode"),
                                                                 new GenericCameraCommand("paintbox.backlight.on"),
                                                                 new GenericCameraCommand("ptzjoystick.focus.auto_on"),                                                                 
                                                                 new GenericCameraCommand("ptzjoystick.dzoom.on"),
                                                                 new GenericCameraCommand("ptzjoystick.dzoom.mode"),                                                                                                                                                                                                       
                                                                 new GenericCameraCommand("paintbox.whitebalance.gain.b"),
                                                                 new GenericCameraCommand("paintbox.whitebalance.gain.r"),
                                                                 new GenericCameraCommand("paintbox.shutter.preset"),
                                                                 new GenericCameraCommand("paintbox.mastergain"),
                                                                 new GenericCameraCommand("paintbox.iris.control"),                                                          
                                                                 new GenericCameraCommand("ptzjoystick.pos.zoom"),
                                                                 new GenericCameraCommand("ptzjoystick.pos.pantilt"),
                                                                 new GenericCameraCommand("ptzjoystick.pos.focus") };

    @Override
    protected GenericCameraCommand[] getCameraQueryCommands()
    {
        // Same sharing as getConfigQueryCommands: the array returned is this instance's own field,
        // so edits by a caller persist.
        return CameraQueryCommands;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter#getViscaResetSeqNumberCommand
     * ()
     */
    @Override
    public ViscaSerialCommand getViscaResetSeqNumberCommand() {
        // A new ViscaSerialCommand is built on every call, always over the same two-byte
        // IP_VISCA_CONTROL_CMD_RESET_MSGBYTES_PIVOT array.
        return new ViscaSerialCommand(IP_VISCA_CONTROL_CMD_RESET_MSGBYTES_PIVOT);
    }

    @Override
    public int getFlickerMode(byte onByte, byte freqByte) {
        // Only the exact on byte 0x03 means off; any other on byte counts as on, and the frequency
        // byte then decides. For example, onByte 0x03 with freqByte 0x01 gives 0, onByte 0x02 with
        // freqByte 0x00 gives 1, and onByte 0x02 with freqByte 0x01 gives 2.
        int flickMode;
        //
        // If the flicker on byte is 0x03 then flickering must be off regardless
        // of the frequency value. Otherwise if the flicker frequency is off it 
        // must be 50Hz, else it must be 60Hz.
        //
        if (onByte == VISCA_OFF_CMD_BYTE) {
            flickMode = FLICKER_MODE_OFF;
        } else {
            // Any non-zero frequency byte, not just one particular value, selects 60 Hz.
            if (freqByte == (byte)0x00) {
                flickMode = FLICKER_MODE_50HZ;
            } else {
                flickMode = FLICKER_MODE_60HZ;
            }
        }
        return flickMode;
    }

    @Override
    public Shot getShot(int shotId) {
        // A new shot object is made on every call with shotId passed through unchanged; nothing is
        // cached or range-checked here.
        return new PivotSEShot(shotId);
    }

    @Override
    public float convertPanToDeg(int panVal) {
        //
        // Use the DIV by 1296 value to convert camera value to degrees
        //
        float panEncoder = (float)panVal;
        // Scales linearly at 1296 counts per 90 degrees, so 1296 gives 90.0, 648 gives 45.0, -2592
        // gives -180.0 and 0 gives 0.0. Dividing as float keeps fractions that int division would
        // drop: 100 gives about 6.94 rather than 0.
        return (panEncoder / ENCODER_VAL_PER_90_DEG) * 90.0f;
    }

    @Override
    public float convertTiltToDeg(int tiltVal) {
        //
        // Use the DIV by 1296 value to convert camera value to degrees
        //
        float tiltEncoder = (float)tiltVal;
        // Tilt uses exactly the same 1296-counts-per-90-degree scale as pan, so the same count
        // converts to the same number of degrees on either axis.
        return (tiltEncoder / ENCODER_VAL_PER_90_DEG) * 90.0f;
    }
    
    @Override
    public boolean isSpeedByZoomActive(Integer speedByZoomVal) {
        // The null check comes first so an absent Integer is never unboxed, which would throw
        // NullPointerException. Only the value 2 counts as active, so 0, 1 or 3 all return false.
        if (speedByZoomVal != null && speedByZoomVal == VISCA_ON_CMD_BYTE) {
            return true;
        }
        return false;
    }
}
