/*
 * Builds one shared map from command names to request constructors, extending the generic mapper
 * with shot-table erase and restore entries. The private constructor fills both maps once, and
 * getCommandMapper hands out that single instance, creating it on the first call.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericDeviceCommandMapper;
import com.tallarix.camera.generic.device.model.requests.EraseShotsRequest;
import com.tallarix.camera.generic.device.model.requests.RestoreShotsRequest;

public class AllInOneDeviceCommandMapper extends GenericDeviceCommandMapper
{
   private static AllInOneDeviceCommandMapper single = null;

   /**
    * Synchronized so that two threads making the first call at the same time cannot each build a
    * mapper.
    */
   public static synchronized AllInOneDeviceCommandMapper getCommandMapper()
   {
      if (single == null) {
         single = new AllInOneDeviceCommandMapper();
      }
      return single;
   }

   private AllInOneDeviceCommandMapper()
   {
      populateMap();
      populateOptArgsMap();
   }

   @Override
   protected void populateMap()
   {
      super.populateMap();

      // Shot table erase / restore commands
      addToMap("cmds.erase.shots", EraseShotsRequest::new);
      addToMap("cmds.restore.shots", RestoreShotsRequest::new);
   }
}
