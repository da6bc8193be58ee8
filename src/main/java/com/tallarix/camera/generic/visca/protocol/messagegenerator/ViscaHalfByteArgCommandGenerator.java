/*
 * Variant of ViscaStdHalfByteArgCommandGenerator whose base message and command position are given
 * by the caller and exposed through the getBaseMsg and getCmdIndex overrides. cmdByte, argIndex
 * and argLength go to the superclass constructor. The base message is stored as given, not copied.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.device.IGenericCameraLogger;

public class ViscaHalfByteArgCommandGenerator extends ViscaStdHalfByteArgCommandGenerator {
    
    
    private final byte[] baseMsg;
    private final int cmdIndex;
       
    public ViscaHalfByteArgCommandGenerator(byte[] baseMsg, byte cmdByte, int cmdIndex, int argIndex, int argLength) {
        super(cmdByte, argIndex, argLength);

        this.baseMsg = baseMsg;
        this.cmdIndex = cmdIndex;

        // Rejects any cmdIndex at or beyond the end of the message, for example 6 for a 6-byte
        // message.
        if (cmdIndex >= baseMsg.length) {
            throw new IllegalArgumentException("ViscaHalfByteArgCommandGenerator passed invalid command Index " + cmdIndex +
                    " for payload " + IGenericCameraLogger.getByteString(baseMsg));                    
        }
    }

    
    @Override
    protected byte[] getBaseMsg() {
        return baseMsg;
    }

    
    @Override
    protected int getCmdIndex() {
        return cmdIndex;
    }
    

}
