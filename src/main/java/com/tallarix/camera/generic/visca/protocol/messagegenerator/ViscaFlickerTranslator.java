/*
 * Expands a "camera.flicker" command. Value 0 (off) yields only "camera.flicker.on" with 3. Value
 * 1 (50 Hz) yields "camera.flicker.on" with 2, then "camera.flicker.freq" with 0, and value 2 (60
 * Hz) does the same with freq 1. The on command always comes first, and any other OID, other value
 * or non-Integer value throws.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public class ViscaFlickerTranslator implements IMessageTranslator {

    private static final byte CAM_FLICKER_OFF = 0;
    private static final byte CAM_FLICKER_50HZ = 1;
    private static final byte CAM_FLICKER_60HZ = 2;
    
    public ViscaFlickerTranslator() {
    }

    @Override
    public GenericCameraCommand[] translate(GenericCameraCommand inCmd) throws MessageHandlerException {


        if (!inCmd.getOidString().equals("camera.flicker")) {
            throw new MessageHandlerException("ViscaFlickerTranslator passed invalid OID " + inCmd.getOidString());
        }
        
        if (!(inCmd.getValue() instanceof Integer)) {
           throw new MessageHandlerException("ViscaFlickerTranslator passed invalid value type " + inCmd.getValue().getClass()); 
        }

        // byteValue keeps only the low 8 bits, so an Integer of 257 becomes 1 and is taken as 50
        // Hz.
        byte reqByte = ((Integer) inCmd.getValue()).byteValue();
        
        // Turning off.  Only the flicker mode is set, no frequency
        if (reqByte == CAM_FLICKER_OFF) {
            return new GenericCameraCommand[] { 
                    new GenericCameraCommand("camera.flicker.on", new Integer(3), true)};
        }

        byte freqByte;
        
        // The requested code and the frequency code differ: a request of 2 (60 Hz) sends 1, and a
        // request of 1 (50 Hz) sends 0.
        if (reqByte == CAM_FLICKER_60HZ) {
            freqByte = 1;
        }
        else if (reqByte == CAM_FLICKER_50HZ) { 
            freqByte = 0;
        }
        else {
            throw new MessageHandlerException("ViscaFlickerTranslator passed invalid value " + inCmd.getValue());
        }

        return new GenericCameraCommand[] { 
                new GenericCameraCommand("camera.flicker.on", new Integer(2), true),
                new GenericCameraCommand("camera.flicker.freq", new Integer(freqByte), true)};

    }

}
