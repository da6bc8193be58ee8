/*
 * Turns a successful SYSTEMINFO reply into the model's FurioConfiguration and its
 * camera.devicetype parameter. The arguments of the first info record are parsed into a new
 * configuration, and that configuration is installed in the model. The device type is then read
 * from the installed configuration. An empty record list or a failed command only logs a warning,
 * leaving the previous configuration and device type in place. The handler returns false only for
 * a command of another type.
 */
package com.tallarix.camera.generic.furio.device.commandresponsehandler.system;

import com.tallarix.camera.generic.furio.device.commandresponsehandler.IFurioCommandResponseHandler;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.FurioConfiguration;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.system.SystemInfoCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.List;

/** handle response for command that returns camera info (cmd: SYSTEMINFO) - the first info record is parsed into the Furio configuration */
public class SystemInfoCommandResponseHandler implements IFurioCommandResponseHandler {


    @Override
    public boolean handleCommandResponse(FurioCommand command, FurioModel model) {
        
        boolean handled= true;
        
        if (command instanceof SystemInfoCommand) {
            if (command.isSuccessful()) {
              FurioConfiguration configuration = null;
              // Unlike the CAMERAID and SESSION replies, this reply's data arrives as info records
              // rather than in the context text.
              List<InfoRecord> infoRecords = command.getInfoRecords();
              if (!infoRecords.isEmpty()) {
                // For example, three records produce a warning showing 3, and only record 0 is
                // parsed; the other two are ignored.
                if (infoRecords.size() > 1) { // unexpected
                  model.getLogger().warn("SYSTEM INFO response unexpectedly contains " + infoRecords.size() + " info records. Only first record will be parsed.");
                }
                configuration = new FurioConfiguration(model.getLogger(), infoRecords.get(0).getArguments());
                // The configuration is stored in the model before the device type is derived from
                // it, so both updates come from the same parsed record.
                model.setFurioConfiguration(configuration);
                
                // set device type
                String device = configuration.getDeviceType();
                model.setParamValue("camera.devicetype", device , false);
                }
              else {
                // With no records, neither the configuration nor camera.devicetype is changed.
                model.getLogger().warn( "Finished parsing " + command.getCommandName() + ". Unable to locate Info Record with system information.");
              }
            } 
            else {
                model.getLogger().warn(""+ command.getCommandName() + " failed with error "+command.getErrorCode());
            }
        } 
        else {
            model.getLogger().error("SystemInfoResponseHandler called for command of type " + command.getCommandName());
            handled = false;
        }
        return handled;
    }

}
