/*
 * Creates the same Lumens device class as the VCA71P factory, but with camera type VCA71PN. The
 * cameraModel string is ignored, so the choice of factory, not the model name, decides the type.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.camera.generic.visca.device.model.LumensVcaCameraType;
import com.tallarix.common.connection.ConnectionSettings;

public class LumensVCA71PNCameraDeviceFactory implements ICameraFactory
{
   @Override
   public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame frame,
         ConnectionSettings cameraSettings)
   {
      return new LumensVCA71PCameraDevice(slotNum, frame, cameraSettings, LumensVcaCameraType.VCA71PN);
   }
}
