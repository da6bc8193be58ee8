/*
 * Drives a Pivot SE camera over IP VISCA through the all-in-one device base. It supplies the
 * protocol adapter, the Pivot30 template, the tally manager, command sender timings, the listened
 * parameter OIDs and a configuration grid, and reports its model as locked. It adds two
 * behaviours: flicker on/off and frequency are folded into one reported flicker mode, and tally
 * requests are translated into a camera.tally command for the base class to send.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericCameraSlot0Device;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.PivotSETallyManager;
import com.tallarix.camera.generic.visca.protocol.PivotSEProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

/**
 * A camera that is directly controlled using the Sony BRC-X1000
 * VISCA command set.
 */
public class PivotSECameraDevice extends AllInOneDevice
{
   private IGenericCameraLogger log = getLogger();

   // Timing settings for the command sender
   private static final int COMMAND_SENDER_GAP_MILLIS = 0;               // Delay between commands from the sender task
   private static final int COMMAND_SENDER_ACK_TIMEOUT_MILLIS = 150;       // Time the sender waits for an ACK
   private static final int COMMAND_SENDER_DONE_TIMEOUT_MILLIS = 0;   // Time the sender waits for a DONE
   private static final int COMMAND_SENDER_INQ_TIMEOUT_MILLIS = 150;       // Time to wait for an ACK when there are queued commands

   private static final boolean DEVICE_MODEL_LOCKED = true;

   public PivotSECameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings)
   {
      super(slotNum, frame, settings);
   }

   @Override
   public PivotSEProtocolAdapter getProtocolAdapter()
   {
      return PivotSEProtocolAdapter.getProtocolAdapter();
   }

   @Override
   protected InputStream getDeviceResourceStream()
   {
      // Each call opens a new stream on the Pivot30 template, located relative to
      // GenericCameraDevice's package; a missing resource yields null.
      return GenericCameraDevice.class.getResourceAsStream("templates/Pivot30.ogjson");
   }

   @Override
   public boolean isDeviceModelLocked()
   {
      return DEVICE_MODEL_LOCKED;
   }
   
   @Override
   public IPViscaCommandSender createCommandSender(AllInOneCameraModel cameraModel) throws UnknownHostException
   {
      // The sender gets a zero gap and zero done timeout, with 150 ms for ACK and inquiry. The
      // final 0 fills the slot where the Canon device passes its inquire-after-set delay.
      ConnectionSettings cameraSettings = getConnectionSettings();

      // Create a Sender object to handle sending to the camera with fixed timing settings.
      return new IPViscaCommandSender(cameraModel, cameraSettings, COMMAND_SENDER_GAP_MILLIS,
            COMMAND_SENDER_ACK_TIMEOUT_MILLIS, COMMAND_SENDER_DONE_TIMEOUT_MILLIS,
            COMMAND_SENDER_INQ_TIMEOUT_MILLIS, 0);
   }

   @Override
   public TallyManager createTallyManager(GenericModel model)
   {
      // Requires the model to be an AllInOneCameraModel; any other GenericModel throws
      // ClassCastException at this cast.
      return new PivotSETallyManager((AllInOneCameraModel) model);
   }

   @Override
   protected String[] getParamListenerList()
   {
      // Extends the listener OIDs with video format, resolution and frequency, plus
      // camera.flicker.freq, which onFlickerChanged reads.
      return new String[]
      {
            "video.format",
            "video.res",
            "video.freq",
            "paintbox.whitebalance.mode",
            "paintbox.autoexposure.mode",
            "ptzjoystick.focus.auto_on",
            "camera.flicker.on",
            "camera.flicker.freq",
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
   protected void onFlickerChanged()
   {
      // Combine the flicker on/off and frequency settings into the flicker mode parameter
      Param<?> flickerParam = locateParam("camera.flicker");
      // Both values are read at index 0. byteValue keeps only the low 8 bits, so on 1 and
      // frequency 0 reach the adapter as bytes 1 and 0, and the adapter returns a single mode
      // value.
      Integer onVal = getIntValueFromParam("camera.flicker.on", 0, false);
      Integer freqVal = getIntValueFromParam("camera.flicker.freq", 0, false);
      try
      {
         int flickerVal = getProtocolAdapter().getFlickerMode(onVal.byteValue(), freqVal.byteValue());
         // The combined value is written to index 0 of camera.flicker as a Report update.
         flickerParam.setValue(this, flickerVal, 0, Param.UpdateType.Report);
      }
      catch (ParameterEncodingException | NullPointerException e)
      {
         // A null from locateParam or from either lookup raises a NullPointerException. It is
         // logged here like an encoding failure, and camera.flicker keeps its previous value.
         log.exception(e, "Updating flicker parameter");
      }
   }

   @Override
   public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException
   {
      try
      {
         // Only OID 503 is served here, from the Pivot-Config grid next to
         // GenericCameraSlot0Device with status hidden. Load failures are logged, and every other
         // OID falls through to the base class.
         switch (oid)
         {
         case 503:
            // The Pivot UI page with the configuration menu
            ExternalObject exo503 = ExternalObjectCreator.getDefault().
            createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/Pivot-Config.grid"));
            ExternalObjectCreator.getDefault().setShowStatus(exo503, false);
            return exo503;
            default:
               break; // Calls down to super to load default images and template file
         }
      } 
      catch (IOException e)
      {
         log.exception(e, "loading external object " + Integer.toHexString(oid));
      }
      return super.getExternalObject(oid, storeInCache, forceRefresh);
   }

   @Override
   protected GenericCameraCommand handleTallyRequest(Param<?> param, Number reqValue) throws ParameterEncodingException
   {
      // A "tally.on" request is sent to the camera as a "tally" command using the selected colour.
      
      String stroid = param.getOid().getStrOID();
      // Keeps the requested value, so the echo below reports what was asked rather than the value
      // placed in the command.
      Number tgtValue = reqValue;
      GenericCameraCommand retCmd = null;
      if (stroid.equals("camera.tally"))
      {
         // camera.tally is forwarded as a command unchanged, and the parameter is not echoed here.
         retCmd = new GenericCameraCommand(stroid,reqValue);
      }
      else if (stroid.equals("camera.tally.on"))
      {
         // A request whose low byte is 2 sends the stored tally colour as camera.tally. Any other
         // value, such as 1, sends camera.tally with 0. Either way camera.tally.on is then echoed
         // with the requested value.
         if (reqValue.byteValue() == 2)
         {
            Integer tgtColour = getIntValueFromParam("camera.tally.colour", 0, false);
            retCmd = new GenericCameraCommand("camera.tally",tgtColour);   
         }
         else 
         {
            retCmd = new GenericCameraCommand("camera.tally",Integer.valueOf(0)); // default off
         }
         param.setValue(this, tgtValue, 0, Param.UpdateType.SetResponse);
      }
      else
      {
         // Any other OID is logged and its current value is re-sent, so the request is reverted.
         // null is returned, so no command is built.
         log.error("Unexpected parameter " + stroid + " sent to handle tally request");
         ((Param) param).setValue(this, param.getValue(0), 0, Param.UpdateType.SetResponse);
      }
      
      return retCmd;
   }
}
