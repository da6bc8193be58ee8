/*
 * Replaces any incoming command with a preset list of commands, optionally followed by the
 * incoming command itself.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;

import java.util.ArrayList;
import java.util.List;

public class ViscaFixedCommandTranslator implements IMessageTranslator {

    private final GenericCameraCommand[] newCmdArray;
    private final boolean appendOrig;
    
    /**
     * Keeps the caller's array reference as given rather than a copy of it.
     */
    public ViscaFixedCommandTranslator(GenericCameraCommand[] newCmdArray, boolean appendOrig) {
        this.newCmdArray = newCmdArray;
        this.appendOrig = appendOrig;
    }

    @Override
    public GenericCameraCommand[] translate(GenericCameraCommand inCmd) {

        // With appendOrig false, the incoming command is dropped and the same stored array is
        // returned on every call. An empty stored array then makes generateCommands return null.
        GenericCameraCommand[] retArr = newCmdArray;
        if (appendOrig) {
            List<GenericCameraCommand> cmdList = new ArrayList<GenericCameraCommand>(newCmdArray.length + 1);
            for (GenericCameraCommand cmd : newCmdArray) {
                cmdList.add(cmd);
            }
            cmdList.add(inCmd);
            
            retArr = cmdList.toArray(new GenericCameraCommand[cmdList.size()]);
        }
 
        return retArr;
    }
    
    

}
