package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;

/**
 * Ignores the request value and always sends the same bytes.
 */
public class ViscaFixedCommandGenerator implements IViscaMessageByteGenerator {

    private final byte[] msgBytes;
    
    protected ViscaFixedCommandGenerator(byte[] msgBytes) { 
        if (msgBytes == null) {
            throw new IllegalArgumentException("ViscaFixedCommandGenerator passed null value for msgBytes.");
        }
        
        this.msgBytes = msgBytes;
    }

    
    @Override
    public ViscaSerialCommand getMessageBytes(Object value) {
        
        // Simply make a copy of the msgBytes (note it is final) and use it
        return new ViscaSerialCommand(msgBytes.clone());
    }
}
