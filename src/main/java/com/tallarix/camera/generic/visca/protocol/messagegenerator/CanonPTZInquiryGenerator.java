package com.tallarix.camera.generic.visca.protocol.messagegenerator;

/**
 * The CanonPTZInquiryGenerator selects command generators
 * from the CommandGenerator toolkit to build the serial command strings
 * for Canon PTZ devices.
 *
 */

public class CanonPTZInquiryGenerator extends ViscaInquiryGenerator {

    private CanonPTZInquiryGenerator() {
        populateMap();
        populateTranslator();
    }

    /**
     * @return the instance of the single instance of CanonPTZInquiryGenerator on
     *         the application
     */
    public static synchronized CanonPTZInquiryGenerator getInquiryGenerator() {
        // Lazily creates the one shared instance; synchronized so concurrent first callers share
        // it.
        if (single == null) {
            single = new CanonPTZInquiryGenerator();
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
        // Inquiry keys mirror the command keys so a value that is written can also be read back
        // with the same command byte.
        addToMap("camera.tally.on", new ViscaStd7E01InquiryGenerator((byte) 0x0A));
        addToMap("paintbox.nd_filter", new ViscaStd7E01InquiryGenerator(CAM_ND_FILTER_CMDBYTE));
        addToMap("ptzjoystick.dzoom.on", new ViscaStd04InquiryGenerator(CAM_DZOOM_ON_04_CMDBYTE));
        addToMap("ptzjoystick.teleconvert.on", new ViscaStd7E04InquiryGenerator(CAM_TELECONVERT_ON_7E04_CMDBYTE));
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

    public static final byte CAM_ND_FILTER_CMDBYTE = (byte)0x53;

    public static final byte CAM_DZOOM_ON_04_CMDBYTE = (byte)0x06;

    // Teleconvert (Tele-extender) state, and commands
    public static final byte CAM_TELECONVERT_ON_7E04_CMDBYTE = (byte)0x36;

    private static CanonPTZInquiryGenerator single;
}
