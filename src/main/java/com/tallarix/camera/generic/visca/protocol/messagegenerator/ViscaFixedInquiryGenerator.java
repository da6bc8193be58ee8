/*
 * Returns a fresh copy of one fixed inquiry message on every call and ignores the value, so
 * changes to a returned message never reach the stored template. A null template is rejected at
 * construction.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;

public class ViscaFixedInquiryGenerator implements IViscaMessageByteGenerator {

    private final byte[] msgBytes;
    
    public ViscaFixedInquiryGenerator(byte[] msgBytes) {
        if (msgBytes == null) {
            throw new IllegalArgumentException("ViscaFixedInquiryGenerator passed null value for msgBytes.");
        }
        
        this.msgBytes = msgBytes;
    }

    
    @Override
    public ViscaSerialCommand getMessageBytes(Object value) {
        
        return new ViscaSerialCommand(msgBytes.clone());
        
    }

}
