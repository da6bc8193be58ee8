package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * ViscaFullByteArgCommandGenerator
 * 
 * This message generator is used to generate messages that
 * have direct byte values in the arguments (no half-byte conversion is required).
 * For these messages, the value is a straight INT, which is
 * set directly in the argument bytes in big endian order.
 * 
 * The argument starts at argIndex and occupies argLength bytes of
 * a copy of the base message; at least one byte must follow it.
 */
public class ViscaFullByteArgCommandGenerator implements IViscaMessageByteGenerator {

    private static final int SHIFT = 8;
    private static final int MASK = 0xff;

    private final byte[] baseMsg;
    private final int argIndex;
    private final int argLength;  
    
    public ViscaFullByteArgCommandGenerator(byte[] baseMsg, int argIndex, int argLength) {
        this.baseMsg = baseMsg;
        this.argIndex = argIndex;
        this.argLength = argLength;
        
        // The +1 keeps at least one trailing byte after the argument, e.g. length 6, index 3,
        // argLength 2 passes while argLength 3 fails.
        if (argIndex + argLength + 1> baseMsg.length) {
            throw new IllegalArgumentException("ViscaFullByteArgCommandGenerator - request to create generator with arg index=" + argIndex +
                    " and length=" + argLength + " that exceeds message payload " + IGenericCameraLogger.getByteString(baseMsg));
                    
        }
    }


    @Override
    public ViscaSerialCommand getMessageBytes(Object value) throws MessageHandlerException {
        
        if (value == null) {
          throw new MessageHandlerException("ViscaFullByteArgCommandGenerator - getMessageBytes passed null value");         
        }
        
        if (!(value instanceof Integer)) {
            throw new MessageHandlerException("ViscaFullByteArgCommandGenerator - getMessageBytes passed non-Integer value");         
        }
        
        // Since this is a non-static object, always copy the base message before making any changes to it.
        byte[] msgBytes = baseMsg.clone();
        setArg(msgBytes, (Integer)value);       
        return new ViscaSerialCommand(msgBytes);
        
    }
    
 
    /**
     * Example: value 0x1234 with argLength 2 writes 0x12 then 0x34; higher bytes than argLength
     * are silently dropped.
     */
    protected void setArg(byte[] msgBytes, Integer value) {
        
        // Start at the end and shift the value over one byte at a time.  This will populate the arg in big endian order.  
        int valToSet = value;
        for (int index = argIndex + argLength - 1; index >= argIndex; index--) {
            msgBytes[index] = (byte)(valToSet & MASK);
            // Unsigned shift keeps negative values from smearing sign bits, though only the low
            // bytes are written.
            valToSet >>>= SHIFT;
        }
        
    }
    
}
