/*
 * Drives a Canon PTZ camera over IP VISCA by plugging Canon-specific pieces into the all-in-one
 * device base: its camera model, protocol adapter, tally manager, command sender timings, UI grids
 * and a template stream supplied by a factory. The base class calls these overrides. This class
 * also handles the two joystick invert settings: it restores them from stored setup data and
 * accepts or rejects changes before the generic request path sees them. Requests for any other
 * parameter go to the base class unchanged.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.CanonPTZCameraModel;
import com.tallarix.camera.generic.visca.device.model.SonyBrcX1000TallyManager;
import com.tallarix.camera.generic.visca.protocol.CanonPTZProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * A CanonPTZ Camera that is directly controlled using the Sony BRC-X1000
 * VISCA command set.
 */
public class CanonPTZCameraDevice extends AllInOneDevice
{
   /**
    * Set from getLogger() during field initialisation, which runs after the super constructor. It
    * logs failures when external objects are loaded.
    */
   private IGenericCameraLogger log = getLogger();

   // Timing settings for the command sender
   private static final int COMMAND_SENDER_GAP_MILLIS = 40;               // Delay between commands from the sender task
   private static final int COMMAND_SENDER_ACK_TIMEOUT_MILLIS = 50;       // Time the sender waits for an ACK
   private static final int COMMAND_SENDER_DONE_TIMEOUT_MILLIS = 20000;   // Time the sender waits for a DONE
   private static final int COMMAND_SENDER_INQ_TIMEOUT_MILLIS = 50;       // Time to wait for an ACK when there are queued commands

   private static final boolean DEVICE_MODEL_LOCKED = false;
   /**
    * Passed to IPViscaCommandSender as its last argument, after the four timings above. The order
    * in createCommandSender must match the sender's constructor.
    */
   private static final int INQUIRE_AFTER_SET_DELAY = 200;  // milliseconds


   /**
    * Holds the template stream chosen by the factory. getDeviceResourceStream returns this same
    * object on every call rather than opening a new one.
    */
   private final InputStream stream;

   public CanonPTZCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings, 
         InputStream input_stream)
   {
      super(slotNum, frame, settings);

      stream = input_stream;
   }
   
   @Override
   protected ICameraModel createCameraModel()
   {
      return new CanonPTZCameraModel(this);
   }

   @Override
   public CanonPTZProtocolAdapter getProtocolAdapter()
   {
      return CanonPTZProtocolAdapter.getProtocolAdapter();
   }

   @Override
   public boolean isDeviceModelLocked()
   {
      return DEVICE_MODEL_LOCKED;
   }
   
   @Override
   public TallyManager createTallyManager(GenericModel model)
   {
      // Requires the model to be an AllInOneCameraModel; any other GenericModel throws
      // ClassCastException at this cast.
      return new SonyBrcX1000TallyManager((AllInOneCameraModel) model);
   }

   @Override
   protected InputStream getDeviceResourceStream()
   {
      return stream;
   }

   @Override
   public IPViscaCommandSender createCommandSender(AllInOneCameraModel cameraModel) throws UnknownHostException
   {
      ConnectionSettings cameraSettings = getConnectionSettings();

      // Create a Sender object to handle sending to the camera with fixed timing settings.
      return new IPViscaCommandSender(cameraModel, cameraSettings, COMMAND_SENDER_GAP_MILLIS,
            COMMAND_SENDER_ACK_TIMEOUT_MILLIS, COMMAND_SENDER_DONE_TIMEOUT_MILLIS,
            COMMAND_SENDER_INQ_TIMEOUT_MILLIS, INQUIRE_AFTER_SET_DELAY);
   }

   @Override
   protected String[] getParamListenerList()
   {
      // Returns the parameter OIDs handed to the base class as this device's listener list. The
      // trailing comma in the initializer is legal Java and adds no element.
      return new String[]
      {
            "paintbox.whitebalance.mode",
            "paintbox.autoexposure.mode",
            "ptzjoystick.focus.auto_on",
            "camera.flicker.on",
            "params.gateway.visca.enable",
            "params.gateway.visca.block.auto",
            "params.gateway.furio.enable",
            "params.gateway.furio.pollOnStatus",
            "params.gateway.furio.invertIris",
            "tally.enable",
            "tally.to.camera",
      };
   }

   @Override
   public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException
   {
      try
      {
         // Only OIDs 3, 502, 503 and 504 are served here, each from an XML grid stored next to
         // GenericCameraDevice. Only OID 3 has its status shown.
         switch (oid)
         {
         case 3:
            // The Sony BRC-X1000 wrapper grid to add the Erase and Restore Shots buttons
            ExternalObject exo3 = ExternalObjectCreator.getDefault().
            createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/SonyBrcWrapper.grid"));
            ExternalObjectCreator.getDefault().setShowStatus(exo3, true);
            return exo3;
         case 502:
            // Canon PTZ Camera UI page
            ExternalObject exo502 = ExternalObjectCreator.getDefault().
            createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/CanonPtz-Camera UI.grid"));
            ExternalObjectCreator.getDefault().setShowStatus(exo502, false);
            return exo502;
         case 503:
            // The Canon PTZ UI page with the configuration menu
            ExternalObject exo503 = ExternalObjectCreator.getDefault().
            createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/CanonPTZ-Config.grid"));
            ExternalObjectCreator.getDefault().setShowStatus(exo503, false);
            return exo503;
         case 504:
            // Recall options page
            ExternalObject exo504 = ExternalObjectCreator.getDefault().
               createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/NoRecallOptions.grid"));
                  ExternalObjectCreator.getDefault().setShowStatus(exo504, false);
               return exo504;
            default:
                  break; // Calls down to super to load default images and template file
         }
      } 
      catch (IOException e)
      {
         // A failed load is logged with the OID in hex, so 502 appears as 1f6. The method then
         // falls through to the base class lookup below.
         log.exception(e, "loading external object " + Integer.toHexString(oid));
      }
      return super.getExternalObject(oid, storeInCache, forceRefresh);
   }
   
   @Override
    protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData)
    {
        // The base result is kept and returned. The two invert values are copied from the stored
        // data afterwards and never affect that result.
        boolean success = super.loadDeviceOverrides(storedSetupData);
        updateIntFromStoredData(storedSetupData, "camera.joystick.invert.horizontal");
        updateIntFromStoredData(storedSetupData, "camera.joystick.invert.vertical");
        return success;
    }
   
   @Override
   protected boolean preProcessRequestParamChange(Param<?> param, int index, Object newValue)
           throws ParameterEncodingException
   {
       Param<?> p = param;
       String oidstr = p.getOid().getStrOID();
       boolean pxDone = false;
       boolean set = false;
       boolean reject = false;
       // Only the two joystick invert OIDs are handled here. handleConfigSettingChangeRequest
       // accepts or rejects the change, and pxDone marks the request as consumed so the base class
       // never sees it.
       if (oidstr.equals("camera.joystick.invert.horizontal") 
            || oidstr.equals("camera.joystick.invert.vertical"))
       {
           if (handleConfigSettingChangeRequest(param, newValue))
           {
               set = true;
           }
           else 
           {
               reject = true;
           }
           pxDone = true;
       }
       
       // An accepted change is echoed as a SetResponse carrying the new value. A rejected one
       // re-sends the current value at that index, so a request of 1 against a stored 0 reports 0
       // back. The raw Param cast lets an Object value reach setValue despite the wildcard type.
       if (set)
       {
           ((Param) p).setValue(this, newValue, index, Param.UpdateType.SetResponse);
       }
       else if (reject)
       {
           ((Param) p).setValue(this, p.getValue(index), index, Param.UpdateType.SetResponse);
       }
       
       // Any other OID is passed to the base class and its result returned; for the two invert
       // OIDs this method returns true.
       if (!pxDone)
       {
           return super.preProcessRequestParamChange(param, index, newValue);
       }
       
       return pxDone;
   }
}
