/*
 * Builds a six-byte VISCA command from a template with 0x04 at index 2, the command byte at index
 * 3 and one argument byte at index 4. ViscaBaseCommandGenerator drives the assembly through these
 * hooks.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

public class ViscaStd04CommandGenerator extends ViscaBaseCommandGenerator {
    // Basic Scheme 4 command message.
    private static byte[] BASE_MSG;
    private static int CMD_INDEX = 3; // Index of the byte in the base msg 
                                      // which represents the command.
    private static int ARG_INDEX = 4;
    
    static {
        byte[] msg = new byte[6];
        msg[0] = (byte) 0x80;
        msg[1] = 0x01; // Command
        msg[2] = 0x04;
        msg[5] = (byte) 0xFF; 
        BASE_MSG = msg;
    }
    
    public ViscaStd04CommandGenerator(byte cmdByte) {
        super(cmdByte);
    }

    @Override
    protected byte[] getBaseMsg() {
        // Returns the one static template that all instances share, not a copy.
        return BASE_MSG;
    }

    @Override
    protected int getCmdIndex() {
        return CMD_INDEX;
    }

    @Override
    protected int getArgIndex() {
        return ARG_INDEX;
    }

}
