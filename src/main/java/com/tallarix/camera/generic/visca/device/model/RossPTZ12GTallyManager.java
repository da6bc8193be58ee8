package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.gear.param.Param;

/**
 * Tally manager for the PTZ-12G, which drives a single tally light whose colour selects red or
 * green.
 */
public class RossPTZ12GTallyManager extends ViscaTallyManager
{
    public RossPTZ12GTallyManager(AllInOneCameraModel cameraModel)
    {
        super(cameraModel);
    }

    /**
     * Sends commands to the camera to turn the tally on with the given colour,
     * or to turn it off when it is not active.
     */
    private void setTallyOnCamera(boolean setActive, int tallyOnColour)
    {
        int colour = 0;
        int onOff = 0;

        if (setActive)
        {
            colour = tallyOnColour;
            // 2 is the on value and 3 the off value of camera.tally.on; line 313 relies on 2
            // meaning on.
            onOff = 2;
        }
        else
        {
            colour = 0;
            onOff = 3;
        }

        AllInOneCameraModel model = getCameraModel();
        Param<?> tallyOnParam = getCameraModel().locateParam("camera.tally.on");
        Param<?> tallyColourParam = getCameraModel().locateParam("camera.tally");
        
        // Don't do anything if either of the parameters are null. 
        if ((tallyOnParam != null) && (tallyColourParam != null))
        {
            GenericCameraCommand cmd = new GenericCameraCommand("camera.tally.on", onOff);
            GenericCommandSender cmdSender = getCameraModel().getCommandSender();
    
            if ((cmdSender != null) && cmdSender.sendCommandToCamera(cmd))
            {
                // The stored value is updated only after the send succeeds, keeping the device in
                // step with the camera.
                model.setParamValue("camera.tally.on", onOff, false);
                
                // If we're turning tally on then we have to set the tally status.
                if(onOff == 2) 
                {
                    // The colour is sent only after the on command succeeded; when turning off,
                    // camera.tally keeps its last colour.
                    GenericCameraCommand colourCmd = new GenericCameraCommand("camera.tally", colour);
                    if(cmdSender.sendCommandToCamera(colourCmd)) {
                        model.setParamValue("camera.tally", colour, false);
                    }
                }
            }
        }
    }

    @Override
    protected void setRedTallyOnCamera(boolean redActive, boolean greenActive)
    {
        // Red takes precedence over green; if neither is active the tally is turned off.
        if(redActive) {
            // 5 is the red colour code and 6 the green one passed to camera.tally.
            setTallyOnCamera(redActive, 5);
        } else {
            setTallyOnCamera(greenActive, 6);
        }
        
        
    }
}
