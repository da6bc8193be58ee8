/*
 * Builds a VISCA position command that carries fixed pan and tilt speeds plus pan and tilt
 * positions, each spread over a configurable number of half-byte slots. The constructor lays out a
 * template once. getMessageBytes copies that template and writes the two positions into their
 * slots through the shared half-byte encoder in ViscaStdHalfByteArgCommandGenerator.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public class ViscaPanTiltPosCommandGenerator implements IViscaMessageByteGenerator {
    private static final byte[] MSG_PREFIX;
    static {
        // Six bytes, so that indices 3 to 5 stay free for the command byte and the two speeds,
        // which the constructor fills.
        byte[] prefix = new byte[6];
        prefix[0] = (byte) 0x80;
        prefix[1] = 0x01; // Command
        prefix[2] = 0x06;
        MSG_PREFIX = prefix;
    }
  
    private static final int PAN_VEL_INDEX = 4;
    private static final int TILT_VEL_INDEX = 5;
    private static final int CMD_INDEX = 3;
    private static final int ARG_INDEX = 6;
    
    private final byte[] baseMsg;
    private final int panLength;
    private final int tiltLength; 
    private final int panOffset;
    private final int tiltOffset;
    
    public ViscaPanTiltPosCommandGenerator(byte cmdByte, byte panVel, byte tiltVel, int panLength, int tiltLength) {
        // Pre-compute the base msg, set command and pan/tilt speed
        this.panLength = panLength;
        this.tiltLength = tiltLength;
        panOffset = ARG_INDEX;
        // Tilt slots follow the pan slots directly. Example: panLength 4 and tiltLength 4 put pan
        // at 6–9 and tilt at 10–13, with the closing 0xFF at 14, in a 15-byte message.
        tiltOffset = panOffset + panLength;
        int argLength = panLength + tiltLength;
        int msgLength = MSG_PREFIX.length + argLength + 1;
        baseMsg = new byte[msgLength];
        int baseIndex = 0;
        for (byte b : MSG_PREFIX) {
            baseMsg[baseIndex++] = b;
        }
        for (; baseIndex < MSG_PREFIX.length + argLength; ++baseIndex) {
            baseMsg[baseIndex] = 0;
        }
        baseMsg[baseIndex] = (byte) 0xFF; 
        baseMsg[CMD_INDEX] = cmdByte;
        baseMsg[PAN_VEL_INDEX] = panVel;
        baseMsg[TILT_VEL_INDEX] = tiltVel;
    }

    @Override
    public ViscaSerialCommand getMessageBytes(Object value) throws MessageHandlerException {
        
        if (!(value instanceof Integer[])) {
            throw new MessageHandlerException("ViscaPanTiltPosCommandGenerator expects value of type Integer[].");
        }
        Integer[] pantilt = (Integer[])value;
        // Only the first two entries are used, and any extra entries are ignored. A null value
        // already failed the instanceof check above.
        if (pantilt.length < 2) {
            throw new MessageHandlerException("ViscaPanTiltPosCommandGenerator recevied " + value.toString() + " expected Integer array with 2 entries - pan pos and tilt pos.");
        }
        
        byte[] msgBytes = getBaseMsg().clone();
        
        // Encode pan & tilt positions as arrays of half byte values
        setValue(msgBytes, panOffset, panLength, pantilt[0]);
        setValue(msgBytes, tiltOffset, tiltLength, pantilt[1]);
        
        return new ViscaSerialCommand(msgBytes);
    }
    
    // Get a copy of the base message
    private byte[] getBaseMsg() {
        return baseMsg.clone();
    }
    
    private void setValue(byte[] msgBytes, int offset, int len, Integer value) {
        // The encoder takes its arguments in a different order: the value comes before offset and
        // length.
        ViscaStdHalfByteArgCommandGenerator.setHalfByteArg(msgBytes, value, offset, len);
        
    }
}
