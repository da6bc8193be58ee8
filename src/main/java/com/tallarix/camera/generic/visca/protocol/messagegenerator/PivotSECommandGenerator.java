package com.tallarix.camera.generic.visca.protocol.messagegenerator;

/**
 * The PivotSECommandGenerator selects command generators
 * from the CommandGenerator toolkit to build the serial command strings
 * for Pivot SE PTZ models.
 *
 */

public class PivotSECommandGenerator extends ViscaCommandGenerator {

    private PivotSECommandGenerator() {
        // The map is filled before the translator so translators are added over the parent's full
        // set.
        populateMap();
        populateTranslator();
    }

    // Set the default max preset limit to 128 for this device
    @Override
    protected int getMaxPresets() {
        return MAX_PRESETS;
    }

    /**
     * @return the instance of the single instance of PivotSECommandGenerator on
     *         the application
     */
    public static synchronized PivotSECommandGenerator getCommandGenerator() {
        // Lazily creates the one shared instance; synchronized so concurrent first callers share
        // it.
        if (single == null) {
            single = new PivotSECommandGenerator();
        }

        return single;
    }
    /**
     * Populates the map between generic parameters and their CommandGenerator,
     * based on the command message bytes.
     */
    @Override
    protected void populateMap() {
        super.populateMap();
        addToMap("camera.invert.horz", new ViscaStd04CommandGenerator((byte) 0x61));
        addToMap("camera.mountmode", new ViscaStd06CommandGenerator((byte) 0xA4));
        // Only byte index 5 of the video format message is replaced, one byte wide; index 4 stays
        // 0x00.
        addToMap("video.format", new ViscaFullByteArgCommandGenerator(CAM_VIDEO_FORMAT_MSGBYTES, CAM_VIDEO_FORMAT_ARG_INDEX, CAM_VIDEO_FORMAT_ARG_LENGTH));

        // video output related params (0xC2 main stream, 0xC3 sub stream)
        addToMap("mainstream.enable",        new ViscaStreamCommandGenerator((byte) 0xC2, (byte) 0x06, CAM_STREAM_ENABLE_ARGLENGTH));
        // Resolution has its own generator, so unlike the other stream keys no sub-command byte or
        // length is passed here.
        addToMap("mainstream.res",           new ViscaStreamResCommandGenerator((byte) 0xC2));
        addToMap("mainstream.rate",          new ViscaStreamCommandGenerator((byte) 0xC2, (byte) 0x01, CAM_STREAM_RATE_ARGLENGTH));
        addToMap("mainstream.encode_mode",   new ViscaStreamCommandGenerator((byte) 0xC2, (byte) 0x02, CAM_STREAM_ENCODE_MODE_ARGLENGTH));
        addToMap("mainstream.frame_rate",    new ViscaStreamCommandGenerator((byte) 0xC2, (byte) 0x03, CAM_STREAM_FRAME_RATE_ARGLENGTH));
        addToMap("mainstream.bitrate_ctrl",  new ViscaStreamCommandGenerator((byte) 0xC2, (byte) 0x05, CAM_STREAM_BITRATE_CTRL_ARGLENGTH));
        addToMap("mainstream.iframe",        new ViscaStreamCommandGenerator((byte) 0xC2, (byte) 0x04, CAM_STREAM_IFRAME_ARGLENGTH));

        // Sub stream entries repeat the main stream ones with 0xC3 in place of 0xC2; sub-command
        // bytes and lengths must match.
        addToMap("substream.enable",         new ViscaStreamCommandGenerator((byte) 0xC3, (byte) 0x06, CAM_STREAM_ENABLE_ARGLENGTH));
        addToMap("substream.res",            new ViscaStreamResCommandGenerator((byte) 0xC3));
        addToMap("substream.rate",           new ViscaStreamCommandGenerator((byte) 0xC3, (byte) 0x01, CAM_STREAM_RATE_ARGLENGTH));
        addToMap("substream.encode_mode",    new ViscaStreamCommandGenerator((byte) 0xC3, (byte) 0x02, CAM_STREAM_ENCODE_MODE_ARGLENGTH));
        addToMap("substream.frame_rate",     new ViscaStreamCommandGenerator((byte) 0xC3, (byte) 0x03, CAM_STREAM_FRAME_RATE_ARGLENGTH));
        addToMap("substream.bitrate_ctrl",   new ViscaStreamCommandGenerator((byte) 0xC3, (byte) 0x05, CAM_STREAM_BITRATE_CTRL_ARGLENGTH));
        addToMap("substream.iframe",         new ViscaStreamCommandGenerator((byte) 0xC3, (byte) 0x04, CAM_STREAM_IFRAME_ARGLENGTH));

        // Picture Quality related parameters
        addToMap("camera.speedbyzoom.on", new ViscaStd06CommandGenerator((byte) 0xA0));
        // Flicker frequency takes a single half-byte; the "camera.flicker" translator expands the
        // combined setting into this key.
        addToMap("camera.flicker.freq", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x74, 1));
        addToMap("camera.noisereduction.2d", new ViscaStd04CommandGenerator((byte) 0xA5));
        addToMap("camera.noisereduction.3d", new ViscaStd04CommandGenerator((byte) 0x53));
        // Pan velocity is capped at 0x18 and tilt at 0x14, and the same values serve as position
        // move speeds.
        addToMap("ptzjoystick.vel.pantilt", new ViscaPanTiltVelCommandGenerator(CAM_MAX_PAN_VEL, CAM_MAX_TILT_VEL));
        addToMap("ptzjoystick.pos.pantilt", new ViscaPanTiltPosCommandGenerator((byte) 2, CAM_PAN_POS_VEL, CAM_TILT_POS_VEL, CAM_PAN_POS_HALFBYTES, CAM_TILT_POS_HALFBYTES));
        
        addToMap("ptzjoystick.dzoom.on", new ViscaStd04CommandGenerator((byte) 0x06));
        addToMap("ptzjoystick.dzoom.mode", new ViscaStd04CommandGenerator((byte) 0x36));
        addToMap("ptz.dzoom", new ViscaStdHalfByteArgCommandGenerator((byte) 0x46, 0));
        addToMap("camera.tally", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x0A, 2));
    }
    /**
     * Populates the map between generic parameters and an optional translator.
     * Some generic parameters require additional message formatting before a
     * serial message can be generated to communicate their value
     */
    @Override
    protected void populateTranslator() {
        super.populateTranslator();
        // A "camera.flicker" value is converted into the separate commands this generator builds
        // before sending.
        addToTranslator("camera.flicker", new ViscaFlickerTranslator());
        // D-zoom on also has a translator, so its value is rewritten before the 0x06 generator
        // above sees it.
        addToTranslator("ptzjoystick.dzoom.on", new ViscaDZoomTranslator());
    }

    // Video Format state, and commands
    public static final byte[] CAM_VIDEO_FORMAT_MSGBYTES = {
            (byte)0x80, 0x01, 0x06, 0x35, 0x00, 0x00, (byte)0xFF
        };
    public static final int CAM_VIDEO_FORMAT_ARG_INDEX = 5;
    public static final int CAM_VIDEO_FORMAT_ARG_LENGTH = 1;

    // Video output argument lengths
    public static final int CAM_STREAM_RES_ARGLENGTH = 8;
    public static final int CAM_STREAM_RATE_ARGLENGTH = 8;
    public static final int CAM_STREAM_ENCODE_MODE_ARGLENGTH = 2;
    public static final int CAM_STREAM_FRAME_RATE_ARGLENGTH = 2;
    public static final int CAM_STREAM_BITRATE_CTRL_ARGLENGTH = 2;
    public static final int CAM_STREAM_IFRAME_ARGLENGTH = 2;
    public static final int CAM_STREAM_ENABLE_ARGLENGTH = 1;

    // Pan/tilt velocities and position sizes
    public static final byte CAM_MAX_PAN_VEL  = 0x18;
    public static final byte CAM_MAX_TILT_VEL = 0x14;
    public static final int CAM_PAN_POS_HALFBYTES = 4;
    public static final int CAM_TILT_POS_HALFBYTES = 4;
    public static final int CAM_PANTILT_POS_HALFBYTES = CAM_PAN_POS_HALFBYTES + CAM_TILT_POS_HALFBYTES;
    public static final byte CAM_PAN_POS_VEL  = 0x18;
    public static final byte CAM_TILT_POS_VEL = 0x14;
    private static final int MAX_PRESETS = 128;

    private static PivotSECommandGenerator single;
}
