/*
 * Creates a Canon PTZ device for a slot and hands it the N500 template, read from the resources
 * next to GenericCameraDevice. The cameraModel argument is never consulted, so this factory alone
 * fixes the template.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

public class CanonN500CameraDeviceFactory implements ICameraFactory
{
   @Override
   public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame frame, 
         ConnectionSettings cameraSettings)
   {
      // getResourceAsStream returns null when the template is missing, and that null is passed to
      // the device unchanged.
      return new CanonPTZCameraDevice(slotNum, frame, cameraSettings, 
            GenericCameraDevice.class.getResourceAsStream("templates/CanonN500.ogjson"));
   }
}
