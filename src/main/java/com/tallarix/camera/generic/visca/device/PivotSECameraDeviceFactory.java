/*
 * Creates a Pivot SE device for the given slot, frame and connection settings. The cameraModel
 * argument is unused, because the device opens its own template.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

public class PivotSECameraDeviceFactory implements ICameraFactory
{
   @Override
   public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame frame, 
         ConnectionSettings cameraSettings)
   {
      return new PivotSECameraDevice(slotNum, frame, cameraSettings);
   }
}
