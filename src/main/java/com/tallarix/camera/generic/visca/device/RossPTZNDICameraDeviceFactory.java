/*
 * Builds a RossPTZ12GCameraDevice for the NDI camera type in the given slot and frame, using the
 * given connection settings.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.camera.generic.visca.device.model.RossPtzCameraType;
import com.tallarix.common.connection.ConnectionSettings;

public class RossPTZNDICameraDeviceFactory
implements ICameraFactory
{

    /**
     * <P>Create a Ross PTZ NDI camera device.
     * </P>
     * 
     */
    @Override
    public GenericCameraDevice createCamera(String cameraModel, int slotId, GenericCameraFrame hostFrame, 
        ConnectionSettings cameraSettings)
    {        
        // The device reports NDI support by reading getSupportsNdi from this type.
        return new RossPTZ12GCameraDevice(slotId, hostFrame, cameraSettings, RossPtzCameraType.PTZ_NDI);
    }
}
