package com.tallarix.camera.generic.visca.protocol.messagegenerator;

/**
 *
 * The CanonPTZCommandGenerator selects command generators
 * from the CommandGenerator toolkit to build the serial command strings
 * for Canon PTZ models.
 *
 */

public class CanonPTZCommandGenerator extends ViscaCommandGenerator {

    private CanonPTZCommandGenerator() {
        // The map is filled before the translator so each subclass override sees its parent's
        // entries already in place.
        populateMap();
        populateTranslator();
    }
    // Set the default max preset limit to 100 for this device
    @Override
    protected int getMaxPresets() {
        return MAX_PRESETS;
    }

    /**
     * @return the instance of the single instance of CanonPTZCommandGenerator on
     *         the application
     */
    public static synchronized CanonPTZCommandGenerator getCommandGenerator() {
        // Lazily creates the one shared instance; synchronized so two first callers cannot each
        // build one.
        if (single == null) {
            single = new CanonPTZCommandGenerator();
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

        // Velocity limits are 24 for both axes, the largest speed byte the pan/tilt velocity
        // generator is given for this model.
        addToMap("ptzjoystick.vel.pantilt", new ViscaPanTiltVelCommandGenerator(CAM_MAX_PAN_VEL, CAM_MAX_TILT_VEL));
        // Pan position uses five half-bytes and tilt four, so a combined position carries nine
        // half-bytes.
        addToMap("ptzjoystick.pos.pantilt", new ViscaPanTiltPosCommandGenerator((byte) 2, CAM_PAN_POS_VEL, CAM_TILT_POS_VEL, CAM_PAN_POS_HALFBYTES, CAM_TILT_POS_HALFBYTES));
        addToMap("paintbox.nd_filter", new ViscaStd7E01HalfByteArgCommandGenerator(CAM_ND_FILTER_CMDBYTE, CAM_ND_FILTER_ARG_LENGTH));
        addToMap("ptzjoystick.dzoom.on", new ViscaStd04CommandGenerator(CAM_DZOOM_ON_04_CMDBYTE));
        addToMap("ptzjoystick.teleconvert.on", new ViscaStd7E04HalfByteArgCommandGenerator(CAM_TELECONVERT_ON_7E04_CMDBYTE, 1));
        // Both tally keys share one generator with command byte 0x0A and a two half-byte argument,
        // so they write the same message.
        addToMap("camera.tally.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x0A, 2));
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
    }

    // ND Filter Command
    private static final byte CAM_ND_FILTER_CMDBYTE = (byte)0x53;
    private static final int CAM_ND_FILTER_ARG_LENGTH = 1;

    // D-Zoom Command
    public static final byte CAM_DZOOM_ON_04_CMDBYTE = (byte)0x06;

    public static final byte CAM_MAX_PAN_VEL  = 24;
    public static final byte CAM_MAX_TILT_VEL = 24;
    public static final byte CAM_PAN_POS_VEL  = 24;
    /**
     * Tilt position speed is 0 while pan is 24; both are passed to the position generator as they
     * stand.
     */
    public static final byte CAM_TILT_POS_VEL = 0;
    public static final int CAM_PAN_POS_HALFBYTES = 5;
    public static final int CAM_TILT_POS_HALFBYTES = 4;
    public static final int CAM_PANTILT_POS_HALFBYTES = CAM_PAN_POS_HALFBYTES + CAM_TILT_POS_HALFBYTES;

    // Noise reduction command bytes and message layout
    private static final byte CAM_NR_COMB_CMDBYTE      = (byte)0x53;
    public static final byte CAM_NR_04_CMDBYTE        = (byte)0x53;
    /**
     * Argument bytes at indexes 4 and 5 are filled at send time; index 3 holds the command byte
     * and 0xFF ends the message.
     */
    private static final byte[] CAM_NR_COMB_COMMAND_MSGBYTES = {
            (byte)0x80, 0x01, 0x05, CAM_NR_COMB_CMDBYTE, 0x00, 0x00, (byte)0xFF
    };
    private static final int CAM_NR_COMB_CMD_INDEX = 3;
    private static final int CAM_NR_COMB_ARG_INDEX = 4;
    private static final int CAM_NR_COMB_ARG_LENGTH = 2;
    public static final byte CAM_NR_MODE_ADV = (byte)0x7F;

    // D-ZOOM: Teleconvert (Tele-extender) state, and commands
    public static final byte CAM_TELECONVERT_ON_7E04_CMDBYTE = (byte)0x36;

    // RECORDER: Video Format state, and commands
    public static final byte CAM_VIDEO_SONY_CMDBYTE  = (byte)0x1E;

    private static CanonPTZCommandGenerator single;
    private static final int MAX_PRESETS = 100;

}
