/*
 * Extends the all-in-one camera model for this camera type by supplying its own axis manager and
 * routing the two joystick invert options to it. The invert oids are added to the listened
 * parameter list, and paramChanged passes their changes to onAxisOptionChanged while leaving every
 * other parameter to the base model.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.visca.device.RossPTZ12GCameraDevice;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RossPTZ12GCameraModel extends AllInOneCameraModel
{
    public RossPTZ12GCameraModel(RossPTZ12GCameraDevice device)
    {
        super(device);
    }

    @Override
    protected AllInOneAxisManager createAxisManager()
    {
        return new RossPTZ12GAxisManager(this);
    }

    @Override
    protected String[] getParamListenerList()
    {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
        // be added to.
        List<String> paramList = new ArrayList<>(Arrays.asList(super.getParamListenerList()));

        paramList.add("camera.joystick.invert.horizontal");
        paramList.add("camera.joystick.invert.vertical");

        return paramList.toArray(new String[paramList.size()]);
    }
    
    @Override
    public void paramChanged(Param<?> param)
    {
        boolean handled = true;

        String oidCopy = param.getOid().toString();
        switch (oidCopy)
        {
            case "camera.joystick.invert.horizontal":
            case "camera.joystick.invert.vertical":
                this.onAxisOptionChanged(param);
                break;

            default:
                handled = false;
        }

        if (!handled)
        {
            super.paramChanged(param);
        }
    }
}
