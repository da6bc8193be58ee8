/*
 * Builds a VISCA preset command from a fixed seven-byte template. The command byte goes at index 4
 * and the preset number at index 5. The rest of the assembly is done by ViscaBaseCommandGenerator,
 * through the index and argument hooks overridden here.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public class ViscaPresetCommandGenerator extends ViscaBaseCommandGenerator {
    private static final byte[] BASE_MSG;
    static {
        byte[] msg = new byte[7];
        msg[0] = (byte) 0x80;
        msg[1] = 0x01; // Command
        msg[2] = 0x04;
        msg[3] = 0x3F; 
        msg[6] = (byte) 0xFF; 
        BASE_MSG = msg;
    }
    
    private static final int CMD_INDEX = 4;
    private static final int ARG_INDEX = 5;
    
    /**
     * Upper limit on maxPresets, so every accepted preset number fits in one byte.
     */
    private static final int MAX_MAX_PRESETS = 0xff;
    private final int maxPresets;
    
    public ViscaPresetCommandGenerator(byte cmdByte, int maxPresets) {
        super(cmdByte);
        // Only the upper bound is checked. A maxPresets of 0 or less makes every setArg call fail.
        if (maxPresets > MAX_MAX_PRESETS) {
            throw new IllegalArgumentException("ViscaPresetCommandGenerator passed invalid maxPresets " + maxPresets);
        }
        this.maxPresets = maxPresets;
    }

    @Override
    protected byte[] getBaseMsg() {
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

    @Override
    protected void setArg(byte[] msgBytes, Integer value) throws MessageHandlerException {
        if (value == null) {
            throw new MessageHandlerException("ViscaBaseCommandGenerator setArg passed null value.");
        }
        // Valid preset numbers run from 0 to maxPresets − 1. Example: with maxPresets 16, 15 is
        // accepted and 16 is rejected.
        if (value < 0 || value >= maxPresets) {
            throw new MessageHandlerException("ViscaPresetCommandGenerator setArg passed invalid preset number " + value);
        }
        msgBytes[getArgIndex()] = value.byteValue();
    }
    
}
