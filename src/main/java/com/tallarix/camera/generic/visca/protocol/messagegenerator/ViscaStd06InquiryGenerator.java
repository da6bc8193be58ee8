/*
 * Supplies ViscaBaseInquiryGenerator with a five-byte inquiry template. The command byte goes at
 * index 3, between the scheme byte and the closing 0xFF.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class ViscaStd06InquiryGenerator extends ViscaBaseInquiryGenerator {

    // Basic Scheme 6 inquiry message.
    private static byte[] BASE_MSG;
    private static int CMD_INDEX = 3; // Index of the byte in the base msg 
                                      // which represents the command.
    static {
        byte[] msg = new byte[5];
        msg[0] = (byte) 0x80;
        msg[1] = 0x09; // Command (Inquiry)
        msg[2] = 0x06; // Scheme 6
        msg[4] = (byte) 0xFF; 
        BASE_MSG = msg;
    }
    
    public ViscaStd06InquiryGenerator(byte cmdByte) {
        super(cmdByte);
    }

    @Override
    protected byte[] getBaseMsg() {
        // Returns the one static template that every instance shares, not a copy.
        return BASE_MSG;
    }

    @Override
    protected int getCmdIndex() {
        return CMD_INDEX;
    }


}
