/*
 * Defines a shot-table entry for the Pivot SE camera by giving the base Shot class two fixed
 * lists: the ten parameters captured when a shot is stored and the two used to recall zoom.
 * getNewShot makes shots created through the base class instances of this subclass, so they use
 * the same lists.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.visca.device.model.Shot;

/**
 * Keeps track of information required for a single shot instance in the Shot Table.
 */
@SuppressWarnings("checkstyle:MagicNumber")
public class PivotSEShot extends Shot
{

   public PivotSEShot(int pos_id)
   {
      super(pos_id);
   }

   // The list of parameters that define a zoom position.
   private static final String[] ZOOM_RECALL_PARAMETERS =
   {
         "ptzjoystick.dzoom.on",
         "ptzjoystick.pos.zoom",
   };

   // The list of parameters that are snapshot to the controller when a shot is stored.
   private static final String[] SHOT_STORE_PARAMETERS =
   {
         "ptzjoystick.pos.pantilt.pan",
         "ptzjoystick.pos.pantilt.tilt",
         "ptzjoystick.dzoom.on",
         "ptzjoystick.pos.zoom",
         "ptzjoystick.pos.focus",
         "paintbox.iris.control",
         "paintbox.shutter.preset",
         "paintbox.mastergain",
         "paintbox.whitebalance.gain.r",
         "paintbox.whitebalance.gain.b",
   };

   @Override
   protected String[] getShotZoomParameters()
   {
      // Both zoom entries, dzoom.on and pos.zoom, also appear in the store list.
      return ZOOM_RECALL_PARAMETERS;
   }

   @Override
   protected String[] getShotStoreParameters()
   {
      return SHOT_STORE_PARAMETERS;
   }

   @Override
   protected Shot getNewShot(int shot_id)
   {
      // Returning this subclass rather than a plain Shot keeps the Pivot SE parameter lists on
      // every new shot.
      return new PivotSEShot(shot_id);
   }
}
