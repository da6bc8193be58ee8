/*
 * Supplies ViscaBaseInquiryGenerator with a six-byte inquiry template: 0x80 0x09 0x7E 0x01, then
 * the command byte at index 4 and 0xFF at index 5. Every instance shares the one static array, and
 * getBaseMsg returns that array, not a copy.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class ViscaStd7E01InquiryGenerator extends ViscaBaseInquiryGenerator{
    private static byte[] BASE_MSG;
     private static int CMD_INDEX = 4; // Index of the byte in the base msg 
                                        // which represents the command. 
    static  {
        byte[] msg = new byte[6];
        msg[0] = (byte) 0x80;
        msg[1] = 0x09;
        msg[2] = 0x7E;
        msg[3] = 0x01;
        msg[5] = (byte) 0xFF; 
        BASE_MSG = msg;
    }
  
    
    public ViscaStd7E01InquiryGenerator(byte cmdByte) {
        super(cmdByte);
    }

    @Override
    protected byte[] getBaseMsg() {
        return BASE_MSG;
    }

    @Override
    protected int getCmdIndex() {
        return CMD_INDEX;
    }



}
