/*
 * Carries a dynamic ratio for one axis. Outgoing commands take the value directly. Incoming
 * commands parse it from the argument after the axis name and accept only 0 to 100 inclusive. The
 * wire form appends the value after the uppercased axis name.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

/**
 * Command for setting the dynamic ratio value of an axis
 */
public class AxisSetDynamicRatioCommand extends AxisCommand {

    public static final String CMD_NAME = "AXIS SET DYNAMICRATIO";
    public static final String CMD_NAME_COMPRESSED = AxisSetDynamicRatioCommand.CMD_NAME.replace(" ", "");

    private static final int INVALID_DR = -1;
    private static final int DR_INDEX = 1;
    private static final int MIN_DR = 0;
    private static final int MAX_DR = 100;

    private final int dynamicRatio;

    // Constructor for outgoing commands
    public AxisSetDynamicRatioCommand(String axisName, int newDynamicRatio) {
        // No range check is made here, unlike in the incoming constructor.
        super(axisName);
        this.dynamicRatio = newDynamicRatio;
    }

    // Constructor for incoming commands
    public AxisSetDynamicRatioCommand(FurioSession session, String[] args){
        super(session, args);

        // Parse the new dynamic ratio as an int
        if (args.length > DR_INDEX){
            dynamicRatio = FurioParsingTools.intFromWire(args[DR_INDEX], INVALID_DR);
            // INVALID_DR is the fallback given to intFromWire and lies below MIN_DR, so one test
            // catches both a failed parse and a bad range. For example, 150 or -5 sets
            // BADDYNAMICRATIOARG, yet the value is still stored.
            if ((dynamicRatio == INVALID_DR) ||
                    (dynamicRatio < MIN_DR) ||
                    (dynamicRatio > MAX_DR)){
                setErrorCode("BADDYNAMICRATIOARG");
            }
        }
        else {
            // A missing argument leaves the field at -1, alongside its own error code.
            this.dynamicRatio = INVALID_DR;
            setErrorCode("NODYNAMICRATIOARG");
        }
    }

    @Override
    public String getCommandName() {
        return CMD_NAME;
    }

    @Override
    public String getCommandNameCompressed() {
        return CMD_NAME_COMPRESSED;
    }

    @Override
    protected StringBuilder appendWireRepresentationArgs(StringBuilder sb){
        sb = super.appendWireRepresentationArgs(sb);
        // For example, axis "pan" with ratio 40 appends " PAN 40", because the parent adds the
        // uppercased axis name first.
        sb.append(" ").append(Integer.toString(dynamicRatio));
        return sb;
    }

    public int getDynamicRatio(){
        return dynamicRatio;
    }
}
