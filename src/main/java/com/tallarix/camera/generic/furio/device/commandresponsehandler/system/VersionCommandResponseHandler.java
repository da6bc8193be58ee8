/*
 * Scans the info records of a successful VERSION reply and stores the first VERSION value it finds
 * as camera.version. If no record carries that key, a warning is logged with the record count and
 * the parameter is left unchanged. A failed command is logged and still returns true. Only a
 * command of the wrong type returns false.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.system;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.VersionCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.Iterator;
import java.util.List;

/** handle response for Software Version command (VERSION) */
public class VersionCommandResponseHandler implements IFurioCommandResponseHandler {

  @Override
  public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
    boolean versionFound = false;
    if (command instanceof VersionCommand) {
      if (command.isSuccessful()) {
        List<InfoRecord> infoRecords = command.getInfoRecords();
        Iterator<InfoRecord> iter = infoRecords.iterator();
        // Records are checked in order. For example, if record A has no VERSION key and record B
        // has one, B's value is stored and the loop stops there, so any later records are never
        // examined.
        while ( iter.hasNext() ) { 
          InfoRecord record = iter.next();
          String version = record.getValue("VERSION");
          if (version != null) {
            model.setParamValue("camera.version", version, false);
            versionFound = true;
            break;  // take first value found
          }
        }
        // This warning fires for an empty list too, in which case it reports 0 info records.
        if (!versionFound) {
          model.getLogger().warn( "Finished parsing " + command.getCommandName() + " and unable to locate new VERSION data.  Command has " + infoRecords.size() + " Info Records.");
        }
        // True is returned whether or not a version was found, because the command type matched.
        return true;
      } 
      else {
        model.getLogger().warn("" + command.getCommandName() + " failed with error " + command.getErrorCode());
        return true;
      }
    } 
    else {
      model.getLogger().error("VersionCommandResponseHandler called for command of type " + command.getCommandName());
      return false;
    }
  }
}
