/*
 * Adapts the Ross PTZ12G device to Lumens VCA71P-family cameras. It keeps the parent's behaviour
 * but swaps in the Lumens protocol adapter, vendor ID 1 and fixed capability flags: model
 * unlocked, licence required, and neither digital nor variable zoom. The camera type passed in by
 * the factory goes straight to the parent constructor. getExternalObject serves one
 * communications-status constraint itself and leaves every other OID to the parent.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericCameraSlot0Device;
import com.tallarix.camera.generic.visca.device.model.LumensVcaCameraType;
import com.tallarix.camera.generic.visca.protocol.LumensVCA71ProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;

public class LumensVCA71PCameraDevice extends RossPTZ12GCameraDevice
{
   private static final boolean DEVICE_MODEL_LOCKED = false;

   private static final boolean DEVICE_LICENSED = true;         // Device always uses license
   private static final boolean DEVICE_SUPPORTS_DZOOM = false;   // Device does not support digital zoom
   private static final boolean DEVICE_SUPPORTS_VARIABLE_ZOOM = false;

   public static final int LUMENS_VENDOR_ID = 1;
   /**
    * VENDOR_ID aliases LUMENS_VENDOR_ID, so both public names read 1 and change together.
    */
   public static final int VENDOR_ID = LUMENS_VENDOR_ID;    // Manufacturer ID

   public LumensVCA71PCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings,
         LumensVcaCameraType cameraType)
   {
      super(slotNum, frame, settings, cameraType);
   }

   @Override
   public LumensVCA71ProtocolAdapter getProtocolAdapter()
   {
      // Uses the adapter's getInstance accessor, not getProtocolAdapter.
      return LumensVCA71ProtocolAdapter.getInstance();
   }

   @Override
   public int getVendorId()
   {
      return VENDOR_ID;
   }

   @Override
   public boolean isDeviceModelLocked()
   {
      return DEVICE_MODEL_LOCKED;
   }

   @Override
   public boolean isLicenseRequired()
   {
      return DEVICE_LICENSED;
   }

   @Override
   public boolean supportsDzoom()
   {
      return DEVICE_SUPPORTS_DZOOM;
   }

   @Override
   public boolean supportsVariableZoom()
   {
      return DEVICE_SUPPORTS_VARIABLE_ZOOM;
   }

   @Override
   public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh)
         throws ExternalObjectException
   {
      try
      {
         switch (oid)
         {
         // OID 0x100 is built as a constraint object from a JSON resource next to
         // GenericCameraSlot0Device, with its status shown. An IOException is logged, appearing as
         // 100 in hex, and the parent is asked instead.
         case 0x00000100:
            // Constraint based on the communications status
            ExternalObject extObj = ExternalObjectCreator.getDefault().
                                    createExternalObject(oid, "constraint",
                                          GenericCameraSlot0Device.class.getResource
                                          ("templates/ExternalConstraints/ModelUnlockedPTZCommsStatusConstraint.ogjson"));
            ExternalObjectCreator.getDefault().setShowStatus(extObj, true);
            return extObj;

         default:
            break; // Calls down to super to load external image and template files
         }
      }
      catch (IOException e)
      {
         getLogger().exception(e, "loading external object " + Integer.toHexString(oid));
      }
      return super.getExternalObject(oid, storeInCache, forceRefresh);
   }
}
