/*
 * Expands a "ptzjoystick.dzoom.on" command. Value 3 passes the command through alone, while any
 * other Integer value is preceded by a "ptzjoystick.dzoom.mode" command carrying 0, so the mode is
 * set before the on command. Any other OID, and any non-Integer value, throws.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

public class ViscaDZoomTranslator implements IMessageTranslator {
    
    private static final byte DZOOM_MODE_COMBINED = 0;
    
    public ViscaDZoomTranslator() {
    }


    @Override
    public GenericCameraCommand[] translate(GenericCameraCommand inCmd) throws MessageHandlerException {
        if (!inCmd.getOidString().equals("ptzjoystick.dzoom.on")) {
            throw new MessageHandlerException("ViscaDZoomTranslator passed invalid OID " + inCmd.getOidString());
        }
        
        if (!(inCmd.getValue() instanceof Integer)) {
           throw new MessageHandlerException("ViscaDzoomTranslator passed invalid value type " + inCmd.getValue().getClass()); 
        }

        // Only the low 8 bits count, so an Integer of 259 becomes 3 and is handled as off.
        byte reqByte = ((Integer) inCmd.getValue()).byteValue();
        
        // Turning off.  No additional commands or special processing
        if (reqByte == 3) {
            return new GenericCameraCommand[] {inCmd};
        }
        
        // Turning on.  Set to combined mode
        return new GenericCameraCommand[] { 
                new GenericCameraCommand("ptzjoystick.dzoom.mode", new Integer(DZOOM_MODE_COMBINED), true),
                inCmd};

    }
    
}
