/*
 * An axis command that carries nothing beyond the axis name. The two-argument constructor ignores
 * its Integer, giving it the (String, Integer) shape that IFurioAxisCommandConstructor expects.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

public class ClearFaultsCommand extends AxisCommand{

    public static final String CMD_NAME = "CLEARFAULTS";
    /**
     * Equals CMD_NAME, because CLEARFAULTS has no spaces to remove.
     */
    public static final String CMD_NAME_COMPRESSED = ClearFaultsCommand.CMD_NAME.replace(" ", "");

    public ClearFaultsCommand(String axisName) {
        super(axisName);
    }

    public ClearFaultsCommand(String axisName, Integer arg) {
        this(axisName);
    }

    public ClearFaultsCommand(FurioSession session, String[] args){
        super(session, args);
    }

    @Override
    public String getCommandName(){ return CMD_NAME; }

    @Override
    public String getCommandNameCompressed(){ return CMD_NAME_COMPRESSED; }
}
