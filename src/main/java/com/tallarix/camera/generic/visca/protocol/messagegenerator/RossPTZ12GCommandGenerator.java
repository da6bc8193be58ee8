/*
 * Builds one shared table that maps generic parameter names to the generators which turn their
 * values into serial bytes for this camera model. The constructor fills the table once. It starts
 * from the base Visca entries, then adds this model's entries and removes the joystick inversion
 * and active-preset keys. Several entries use the fixed message templates defined below, where the
 * argument slots sit between the command bytes and the closing 0xFF. The three preset generators
 * all get the 255 limit from getMaxPresets.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

/**
 *
 * The RossPTZ12GCommandGenerator selects command generators
 * from the CommandGenerator toolkit to build the serial command strings
 * for PTZ 12G models.
 *
 */

public class RossPTZ12GCommandGenerator extends ViscaCommandGenerator {

    /**
     * Only the generator map is filled here; this constructor makes no populateTranslator call.
     */
    private RossPTZ12GCommandGenerator() {
        populateMap();
    }

    // Set the default max preset limit to 255 for this device
    @Override
    protected int getMaxPresets() {
        // MAX_PRESETS is a compile-time constant, so it already holds 255 when populateMap calls
        // this during construction.
        return MAX_PRESETS;
    }

    /**
     * Synchronized lazy creation means concurrent first callers still get one instance, and the
     * map is built only once.
     */
    public static synchronized RossPTZ12GCommandGenerator getCommandGenerator() {
        if (single == null) {
            single = new RossPTZ12GCommandGenerator();
        }

        return single;
    }

    /**
     * Populates the map between generic parameters and their CommandGenerator,
     * based on the command message bytes.
     */
    @Override
    protected void populateMap() {
        // Runs first so the base entries exist before this model's additions, and so the removals
        // below have entries to act on.
        super.populateMap();
        addToMap("camera.invert.horz", new ViscaStd04CommandGenerator((byte) 0x61));
        addToMap("camera.mountmode", new ViscaStd04CommandGenerator((byte) 0x67));
        // Uses the 7-byte video format template: command byte 0x35 at index 3, and a two-byte
        // argument in indices 4 and 5 before 0xFF at index 6.
        addToMap("video.format", new ViscaHalfByteArgCommandGenerator(CAM_VIDEO_FORMAT_MSGBYTES,
                CAM_VIDEO_FORMAT_COMMAND_BYTE,
                CAM_VIDEO_FORMAT_COMMAND_INDEX,
                CAM_VIDEO_FORMAT_ARG_INDEX,
                CAM_VIDEO_FORMAT_ARG_LENGTH));

        // The value fills one byte at index 5; indices 3 and 4 keep 0x1F and 0x01 from the
        // template.
        addToMap("camera.speedbyzoom.on", new ViscaFullByteArgCommandGenerator(CAM_SPEED_BY_ZOOM_MSGBYTES, CAM_SPEED_BY_ZOOM_ARG_INDEX, CAM_SPEED_BY_ZOOM_ARG_LENGTH));
        addToMap("camera.flicker", new ViscaStd04CommandGenerator((byte) 0x3C));
        addToMap("camera.noisereduction.2d", new ViscaStd04CommandGenerator((byte) 0x53));
        addToMap("camera.noisereduction.3d", new ViscaStd04CommandGenerator((byte) 0x54));
        addToMap("ptzjoystick.vel.pantilt", new ViscaPanTiltVelCommandGenerator(CAM_MAX_PAN_VEL, CAM_MAX_TILT_VEL));
        // Position moves use pan speed 0x18 (24) and tilt speed 0x14 (20), with four half-bytes
        // for each axis.
        addToMap("ptzjoystick.pos.pantilt", new ViscaPanTiltPosCommandGenerator((byte) 2, CAM_PAN_POS_VEL, CAM_TILT_POS_VEL, CAM_PAN_POS_HALFBYTES, CAM_TILT_POS_HALFBYTES));
        addToMap("ptzjoystick.focus.smart_af", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x01, 1));
        addToMap("ptzjoystick.dzoom.limit", new ViscaStd04CommandGenerator((byte) 0x26));

        addToMap("camera.tally.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte)0x0A, 2));
        // The tally colour value goes into the single byte at index 6, after the fixed 0x0A and
        // 0x01 bytes.
        addToMap("camera.tally", new ViscaFullByteArgCommandGenerator(TALLY_COLOUR_MSGBYTES, TALLY_COLOUR_ARG_INDEX, TALLY_COLOUR_ARG_LENGTH));

        // Remove the x-axis/y-axis inversion settings
        removeFromMap("camera.joystick.invert.horizontal");
        removeFromMap("camera.joystick.invert.vertical");

        // Preset commands limited to this device's maximum preset count
        final int maxPresetLimit = getMaxPresets();
        // The same maxPresetLimit is shared by reset, set and recall, so all three use the same
        // 255-preset range.
        addToMap("camera.preset.reset", new RossPTZ12GPresetCommandGenerator(CAM_PRESET_RESET_CMDBYTE, maxPresetLimit));
        addToMap("camera.preset.set", new RossPTZ12GPresetCommandGenerator(CAM_PRESET_SET_CMDBYTE, maxPresetLimit));
        addToMap("camera.preset.cut", new RossPTZ12GPresetCommandGenerator(CAM_PRESET_RECALL_CMDBYTE, maxPresetLimit));
        // Remove active preset setting
        removeFromMap("camera.preset.active");

        addToMap("audio.enable", new ViscaStd04CommandGenerator((byte) 0x68));
        addToMap("audio.input.type", new ViscaStd04CommandGenerator((byte) 0x6B));
        addToMap("audio.volume", new ViscaStd04CommandGenerator((byte) 0x6E));
        addToMap("audio.delay.enable", new ViscaStd04CommandGenerator((byte) 0x6F));
        // The audio delay time fills three argument bytes at indices 4 to 6 of the 8-byte
        // template, after command byte 0x6A at index 3.
        addToMap("audio.delay.time", new ViscaHalfByteArgCommandGenerator(AUDIO_DELAY_TIME_MSGBYTES,
                (byte) 0x6A,
                AUDIO_DELAY_TIME_COMMAND_INDEX,
                AUDIO_DELAY_TIME_ARG_INDEX,
                AUDIO_DELAY_TIME_ARG_LENGTH));
        addToMap("audio.encode", new ViscaStd04CommandGenerator((byte) 0x6D));

        // Iris control with special handling for a value of 0
        addToMap("paintbox.iris.control", new PTZ12GIrisCommandGenerator((byte) 0x4B, 2));

        // Preset motion sync and speed commands
        addToMap("camera.preset.motion.sync", new ViscaVarHalfByteArgCommandGenerator(CAM_MOTION_SYNC_CMDPREFIX, 1));
        addToMap("camera.preset.speed", new ViscaStd06CommandGenerator((byte) 0x20));
    }

    public static final byte CAM_MAX_PAN_VEL  = 0x18;
    public static final byte CAM_MAX_TILT_VEL = 0x14;
    public static final int CAM_PAN_POS_HALFBYTES = 4;
    public static final int CAM_TILT_POS_HALFBYTES = 4;
    /**
     * 4 + 4 = 8 half-bytes for a combined pan/tilt position.
     */
    public static final int CAM_PANTILT_POS_HALFBYTES = CAM_PAN_POS_HALFBYTES + CAM_TILT_POS_HALFBYTES;
    public static final byte CAM_PAN_POS_VEL  = 0x18;
    public static final byte CAM_TILT_POS_VEL = 0x14;
    private static final int MAX_PRESETS = 255;

    // Video Format state, and commands
    public static final byte CAM_VIDEO_FORMAT_COMMAND_BYTE = (byte)0x35;
    public static final int CAM_VIDEO_FORMAT_COMMAND_INDEX = 3;
    public static final int CAM_VIDEO_FORMAT_ARG_INDEX = 4;
    public static final int CAM_VIDEO_FORMAT_ARG_LENGTH = 2;
    /**
     * Shared static template passed into a generator. Video format writes its argument at
     * CAM_VIDEO_FORMAT_ARG_INDEX, spanning CAM_VIDEO_FORMAT_ARG_LENGTH bytes.
     */
    public static final byte[] CAM_VIDEO_FORMAT_MSGBYTES = {
        (byte) 0x80, 0x01, 0x06, CAM_VIDEO_FORMAT_COMMAND_BYTE, 0x00, 0x00, (byte) 0xFF
    };
    // Audio delay time command
    public static final int AUDIO_DELAY_TIME_COMMAND_INDEX = 3;
    public static final int AUDIO_DELAY_TIME_ARG_INDEX = 4;
    public static final int AUDIO_DELAY_TIME_ARG_LENGTH = 3;
    public static final byte[] AUDIO_DELAY_TIME_MSGBYTES = {
        (byte) 0x80, 0x01, 0x04, 0x6A, 0x00, 0x00, 0x00, (byte) 0xFF
    };

    // Speed by zoom
    public static final byte[] CAM_SPEED_BY_ZOOM_MSGBYTES = {
        (byte)0x80, 0x01, 0x06, 0x1F, 0x01, 0x00, (byte)0xFF
    };
    public static final int CAM_SPEED_BY_ZOOM_ARG_INDEX = 5;
    public static final int CAM_SPEED_BY_ZOOM_ARG_LENGTH = 1;

    /**
     * Command prefix for multi-axis synchronous preset moves.
     */
    private static final byte[] CAM_MOTION_SYNC_CMDPREFIX = {
        0x04, 0x38, 0x05
    };

    // Constants for Tally Colour command
    public static final byte[] TALLY_COLOUR_MSGBYTES = {
        (byte)0x80, 0x01, 0x7E, 0x01, 0x0A, 0x01, 0x00, (byte)0xFF
    };
    /**
     * Index 6 is the last slot before the 0xFF terminator at index 7 of TALLY_COLOUR_MSGBYTES.
     */
    public static final int TALLY_COLOUR_ARG_INDEX = 6;
    public static final int TALLY_COLOUR_ARG_LENGTH = 1;

    /**
     * Set only inside the synchronized getCommandGenerator, so reads and the first write stay
     * serialized.
     */
    private static RossPTZ12GCommandGenerator single;

}
