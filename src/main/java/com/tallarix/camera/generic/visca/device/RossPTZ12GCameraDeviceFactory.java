/*
 * Builds a RossPTZ12GCameraDevice for the 12G camera type in the given slot and frame, using the
 * given connection settings.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.camera.generic.visca.device.model.RossPtzCameraType;
import com.tallarix.common.connection.ConnectionSettings;

public class RossPTZ12GCameraDeviceFactory
implements ICameraFactory
{

    /**
     * <P>Create a Ross PTZ12G camera device.
     * </P>
     * 
     */
    @Override
    public GenericCameraDevice createCamera(String cameraModel, int slotId, GenericCameraFrame hostFrame, 
        ConnectionSettings cameraSettings)
    {        
        // The device keeps this type and reads its model number, model name and NDI support from
        // it.
        return new RossPTZ12GCameraDevice(slotId, hostFrame, cameraSettings, RossPtzCameraType.PTZ_12G);
    }
}
