/*
 * Builds a VISCA pan/tilt drive command from one packed integer holding a signed pan speed and a
 * signed tilt speed. Each speed becomes a magnitude clamped to the configured maximum plus a
 * direction code. Both are written into a copy of a fixed nine-byte template.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public class ViscaPanTiltVelCommandGenerator implements IViscaMessageByteGenerator {
    private static final byte[] BASE_MSG;
    static {
        byte[] msg = new byte[9];
        msg[0] = (byte) 0x80;
        msg[1] = 0x01; // Command
        msg[2] = 0x06;
        msg[3] = 0x01;
        // Both direction bytes default to 3, and a zero speed leaves them that way.
        msg[6] = 0x03;
        msg[7] = 0x03;
        msg[8] = (byte) 0xFF; 

        BASE_MSG = msg;
    }
    
    private static final int PAN_VEL_INDEX = 4;
    private static final int TILT_VEL_INDEX = 5;
    private static final int PAN_DIR_INDEX = 6;
    private static final int TILT_DIR_INDEX = 7;

    private final byte tiltSpdMax;
    private final byte panSpdMax;
    
    public ViscaPanTiltVelCommandGenerator(byte panSpdMax, byte tiltSpdMax) {
        this.panSpdMax = panSpdMax;
        this.tiltSpdMax = tiltSpdMax;
    }

    @Override
    public ViscaSerialCommand getMessageBytes(Object value) throws MessageHandlerException {
        if (value == null) {
            throw new MessageHandlerException("ViscaPanTiltVelCommandGenerator getMessageBytes passed null value ");
        }
        
        if (!(value instanceof Integer)) {
            throw new MessageHandlerException("ViscaPanTiltVelCommandGenerator - getMessageBytes passed non-Integer value");
        }
        int combVal = (int)value;
        
        // Pan speed in the high byte, tilt speed in the low byte, both signed
        byte tiltByte = (byte) (combVal & 0xFF);
        // Only the low 16 bits of the value are read, and higher bits are ignored.
        byte panByte = (byte) ((combVal & 0xFF00) >>> 8);
        
        int panVal = panByte;
        int tiltVal = tiltByte;
        
        byte panDir = 3;
        byte tiltDir = 3;
        
        // The sign-to-code mapping is opposite on the two axes: negative tilt gives 2 and positive
        // tilt gives 1, while negative pan gives 1 and positive pan gives 2. Example: 0xFB05 gives
        // tilt 5 with code 1, and pan −5 with code 1 and speed 5.
        if (tiltVal < 0) {
            tiltDir = 2;
            tiltByte = (byte)Math.min(Math.abs(tiltVal), Byte.MAX_VALUE);
        } else if (tiltVal > 0) {
            tiltDir = 1;
        } 
        if (panVal < 0) {
            panDir = 1;
            panByte = (byte)Math.min(Math.abs(panVal), Byte.MAX_VALUE);
        } else if (panVal > 0) {
            panDir = 2;
        }
        
        
        // Limit pan and tilt speeds to max speed values.
        if (panByte > panSpdMax) {
           panByte = panSpdMax;
        }
        if (tiltByte > tiltSpdMax) {
        	tiltByte = tiltSpdMax;
        }
        
        // Cloned so the shared template is never modified.
        byte[] msgBytes = BASE_MSG.clone();
        msgBytes[PAN_VEL_INDEX] = panByte;
        msgBytes[TILT_VEL_INDEX] = tiltByte;
        msgBytes[PAN_DIR_INDEX] = panDir;
        msgBytes[TILT_DIR_INDEX] = tiltDir;
        
        return new ViscaSerialCommand(msgBytes);
    }

}
