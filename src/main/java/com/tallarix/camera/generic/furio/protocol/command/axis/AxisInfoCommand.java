package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * Command for requesting information about the configuration and status of an axis.
 * Intended for querying the raw state of an axis, rather than higher level information.
 * For higher level information use, e.g. AxisStatusCommand
 */
public class AxisInfoCommand extends AxisCommand {

    public static final String CMD_NAME = "AXIS INFO";
    /**
     * The compressed name is the command name with spaces removed, for example "AXISINFO".
     */
    public static final String CMD_NAME_COMPRESSED = AxisInfoCommand.CMD_NAME.replace(" ", "");

    public AxisInfoCommand(String axisName){
        super(axisName);
    }

    public AxisInfoCommand(FurioSession session, String[] args){
        super(session, args);
    }

    @Override
    public String getCommandName(){
        return CMD_NAME;
    }

    @Override
    public String getCommandNameCompressed(){
        return CMD_NAME_COMPRESSED;
    }
}
