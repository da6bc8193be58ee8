package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;

/**
*  The PivotSEInquiryGenerator is responsible for translating a generic camera parameter into the correct camera serial command.
* <p>
* The following is an example of how the process of sending a serial command works throughout the camera business logic:
* <p>
* <ul><li>A concrete implementation of ICameraController is responsible for interpreting the incoming command/query from some external source.<br>
* This incoming command/query is converted into a GenericCameraCommand by a concrete implementation of ICommandTranslator.</li>
* <br>
* <li>GenericCameraCommand gets put onto the CommandQueue. A concrete implementation of IMessageHandler is responsible for getting the serial commands from an CommandQueue and passing them
*     along to the proper device(s) (camera).</li>
* <br>
* <li>A concrete implementation of ISerialPortDriver is responsible for physically outputting the command bytes
*     to the serial bus.</li> 
* </ul>
* <p>
*/

public class PivotSEInquiryGenerator extends ViscaInquiryGenerator {

    private PivotSEInquiryGenerator() {
        populateMap();
        populateTranslator();
    }

    /**
     * @return the instance of the single instance of PivotSEInquiryGenerator on
     *         the application
     */
    public static synchronized PivotSEInquiryGenerator getInquiryGenerator() {
        // Lazily creates the one shared instance; synchronized so concurrent first callers share
        // it.
        if (single == null) {
            single = new PivotSEInquiryGenerator();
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
        addToMap("camera.invert.horz", new ViscaStd04InquiryGenerator((byte) 0x61));
        addToMap("camera.mountmode", new ViscaStd06InquiryGenerator((byte) 0xA4));
        addToMap("mainstream.enable", new ViscaStreamInquiryGenerator((byte) 0xC2, (byte) 0x06));
        // Resolution is read with sub-command 0x00, while the command side uses a dedicated
        // resolution generator.
        addToMap("mainstream.res", new ViscaStreamInquiryGenerator((byte) 0xC2, (byte) 0x00));
        addToMap("mainstream.rate", new ViscaStreamInquiryGenerator((byte) 0xC2, (byte) 0x01));
        addToMap("mainstream.encode_mode", new ViscaStreamInquiryGenerator((byte) 0xC2, (byte) 0x02));
        addToMap("mainstream.frame_rate", new ViscaStreamInquiryGenerator((byte) 0xC2, (byte) 0x03));
        addToMap("mainstream.bitrate_ctrl", new ViscaStreamInquiryGenerator((byte) 0xC2, (byte) 0x05));
        addToMap("mainstream.iframe", new ViscaStreamInquiryGenerator((byte) 0xC2, (byte) 0x04));

        addToMap("substream.enable", new ViscaStreamInquiryGenerator((byte) 0xC3, (byte) 0x06));
        addToMap("substream.res", new ViscaStreamInquiryGenerator((byte) 0xC3, (byte) 0x00));
        addToMap("substream.rate", new ViscaStreamInquiryGenerator((byte) 0xC3, (byte) 0x01));
        addToMap("substream.encode_mode", new ViscaStreamInquiryGenerator((byte) 0xC3, (byte) 0x02));
        addToMap("substream.frame_rate", new ViscaStreamInquiryGenerator((byte) 0xC3, (byte) 0x03));
        addToMap("substream.bitrate_ctrl", new ViscaStreamInquiryGenerator((byte) 0xC3, (byte) 0x05));
        addToMap("substream.iframe", new ViscaStreamInquiryGenerator((byte) 0xC3, (byte) 0x04));

        addToMap("camera.speedbyzoom.on", new ViscaStd06InquiryGenerator((byte) 0xA0));
        addToMap("camera.flicker.freq", new ViscaStd7E01InquiryGenerator((byte) 0x74));
        addToMap("camera.noisereduction.2d", new ViscaStd04InquiryGenerator((byte) 0xA5));
        addToMap("camera.noisereduction.3d", new ViscaStd04InquiryGenerator((byte) 0x53));

        addToMap("ptzjoystick.dzoom.on", new ViscaStd04InquiryGenerator((byte) 0x06));

        // "ptz.dzoom" is read with a standard 04 inquiry, although its command writes a half-byte
        // argument.
        addToMap("ptz.dzoom", new ViscaStd04InquiryGenerator((byte) 0x46));
        addToMap("ptzjoystick.dzoom.mode", new ViscaStd04InquiryGenerator((byte) 0x36));
        addToMap("camera.tally", new ViscaStd7E01InquiryGenerator((byte)0x0A));
    }

    /**
     * Populates the map between generic parameters and an optional translator.
     * Some generic parameters require additional message formatting before a
     * serial message can be generated to communicate their value
     */
    @Override
    protected void populateTranslator() {
        super.populateTranslator();
        // A flicker read is turned into two inquiries, frequency then on/off, so each is reported
        // back separately.
        addToTranslator("camera.flicker", new ViscaFixedCommandTranslator(
                new GenericCameraCommand[] { new GenericCameraCommand("camera.flicker.freq", null, false),
                                       new GenericCameraCommand("camera.flicker.on", null, false) }, false));
    }

    private static PivotSEInquiryGenerator single;
}
