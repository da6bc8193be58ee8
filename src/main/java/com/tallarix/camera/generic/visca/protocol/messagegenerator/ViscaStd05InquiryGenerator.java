/*
 * Builds a VISCA inquiry whose command is one or more bytes. The constructor joins the three
 * prefix bytes, every given command byte and a closing 0xFF into a template owned by that
 * instance. Example: two command bytes give a six-byte message with them at indices 3 and 4 and
 * 0xFF at 5.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class ViscaStd05InquiryGenerator extends ViscaBaseInquiryGenerator{
    // Basic Scheme 5 inquiry message.
    private static final byte[] BASE_PREFIX  = {(byte)0x80, 0x09, 0x05};
    private static final int CMD_INDEX = 3; 
    private final byte[] baseMsg; 
   
    public ViscaStd05InquiryGenerator(byte...cmdBytes) {
        super(cmdBytes);
        int msgLen = BASE_PREFIX.length + cmdBytes.length + 1;
        baseMsg = new byte[msgLen];
        
        int idx = 0;
        for (byte b : BASE_PREFIX) {
            baseMsg[idx++] = b;
        }
        for (byte b : cmdBytes) {
            baseMsg[idx++] = b;
        }
        baseMsg[idx] = (byte) 0xFF; 
    }

    @Override
    protected byte[] getBaseMsg() {
        return baseMsg;
    }

    @Override
    protected int getCmdIndex() {
        // Index 3 marks only the first command byte.
        return CMD_INDEX;
    }
}
