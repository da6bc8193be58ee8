package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
 * Base class for commands that use an axis name as their first parameter
 */
public abstract class AxisCommand extends FurioCommand {

    private static final int AXIS_NAME_INDEX = 0;
    private String axisName = null;

    /**
     * Convenience constructor for creating outgoing commands where the argument is unused
     */
    public AxisCommand(String axisName, Integer arg){
        this(axisName);
    }

    /**
     * Constructor for outgoing commands
     */
    public AxisCommand(String axisName) {
        // Outgoing commands have no session and no args.
        super(null, null);
        this.axisName = axisName;
    }

    /**
     * Constructor for incoming commands
     */
    public AxisCommand(FurioSession session, String[] args){
        super(session, args);

        // Read the axis name
        if (args.length > AXIS_NAME_INDEX){
            String axisName = args[AXIS_NAME_INDEX];
            if (FurioParsingTools.isNullOrEmpty(axisName)){
                // The parse continues after this error, so the conversion below still receives the
                // empty or null name.
                setErrorCode("NOTAXIS");
            }

            // Convert the axis name from its wire form
            this.axisName = FurioParsingTools.convertAxisNameFromWire(axisName);

            // Set the command context to that of the axis
            setContext(this.axisName);
        }
        else {
            // The axis name stays null here, so appendWireRepresentationArgs would throw if it
            // were called.
            setErrorCode("NOAXISARG");
        }
    }

    public String getAxisName(){
        return axisName;
    }

    @Override
    protected StringBuilder appendWireRepresentationArgs(StringBuilder sb){
        // Add the axis name as uppercase to match the spec
        sb.append(" ").append(axisName.toUpperCase());
        return sb;
    }

    /**
     * Interface for passing an AxisCommand constructor to a factory function
     */
    public interface IFurioAxisCommandConstructor {
        AxisCommand getCommand(String axis, Integer arg);
    }
}
