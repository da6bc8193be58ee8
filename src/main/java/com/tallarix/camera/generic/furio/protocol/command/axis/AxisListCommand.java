/*
 * Builds the reply to an AXIS LIST request. Each info record the device sends becomes an
 * AxisListData entry and is then passed on to the FurioCommand handler. An entry takes its axis
 * name from the record context, its enable and homing states from the ENABLED and HOMING keys, and
 * its inversion flag from INVERTED. Entries pile up in arrival order, and nothing in this class
 * clears the list, so one instance gathers every record it is given.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.axis.FurioEnableState;
import com.tallarix.camera.generic.furio.protocol.axis.FurioHomingState;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.LinkedList;
import java.util.List;

/**
 * Command for determining which axes are available on the device
 */
public class AxisListCommand extends FurioCommand {

    public static final String CMD_NAME = "AXIS LIST";
    /**
     * Spaces are removed from the name, so "AXIS LIST" becomes "AXISLIST".
     */
    public static final String CMD_NAME_COMPRESSED = AxisListCommand.CMD_NAME.replace(" ", "");

    /**
     * One entry per accepted record, filled only by infoRecordReceived.
     */
    private List<AxisListData> axisList = new LinkedList<>();

    public static class AxisListData {

        private final String axis;
        private final FurioEnableState enableState;
        private final FurioHomingState homingState;

        private Boolean isInverted;

        public AxisListData(InfoRecord axisData){

            // Parse the axis name from the context
            String axisStr = axisData.getContext();
            if (axisStr != null){
                axis = FurioParsingTools.convertAxisNameFromWire(axisStr);
            }
            else {
                // Without a context there is no axis name to key the entry on. This exception
                // escapes infoRecordReceived before the entry is added and before the parent
                // handler runs.
                throw new IllegalArgumentException("AXIS LIST command: Failed to read axis name in context");
            }

            // Read the enable state
            String enableStr = axisData.getValue("ENABLED");
            if (enableStr != null){
                enableState = FurioEnableState.getStateFromWire(enableStr);
            }
            else {
                // A missing ENABLED key gives Invalid rather than null, and that makes isValid
                // return false.
                enableState = FurioEnableState.Invalid;
            }

            // Read the homing state
            String homingStr = axisData.getValue("HOMING");
            if (homingStr != null){
                homingState = FurioHomingState.getStateFromWire(homingStr);
            }
            else {
                // A missing HOMING key is handled the same way: it gives Invalid and so fails
                // isValid.
                homingState = FurioHomingState.Invalid;
            }

            // Read the inversion state
            try {
                isInverted = axisData.getBooleanValue("INVERTED");
            }
            catch (NumberFormatException e){
                // An unparsable INVERTED value counts as not inverted, so the entry is still kept.
                isInverted = false;
            }
        }

        /**
         * @return true if both the enable state and the homing state are valid, else false
         */
        public boolean isValid(){
            if ((enableState == FurioEnableState.Invalid) ||
                    (homingState == FurioHomingState.Invalid)){
                return false;
            }
            else {
                return true;
            }
        }

        public String getAxis() {
            return axis;
        }

        public FurioEnableState getEnableState(){
            return enableState;
        }

        public FurioHomingState getHomingState(){
            return homingState;
        }

        public boolean isInverted(){
            return isInverted;
        }
    }

    public AxisListCommand(FurioSession session, String[] args){
        super(session, args);
    }

    /**
     * Outgoing form, built with no session and no arguments.
     */
    public AxisListCommand(){
        super(null,null);
    }

    @Override
    public String getCommandName() {
        return CMD_NAME;
    }

    @Override
    public String getCommandNameCompressed() {
        return CMD_NAME_COMPRESSED;
    }

    /**
     * Save an axis-related record
     */
    @Override
    public boolean infoRecordReceived(InfoRecord infoRecord) throws IllegalArgumentException {
        // The entry is built before the parent handler is called, so a record that fails to parse
        // is neither listed nor passed upward.
        AxisListData data = new AxisListData(infoRecord);
        axisList.add(data);
        return super.infoRecordReceived(infoRecord);
    }

    /**
     * Get the list of axes, one AxisListData entry per axis
     */
    public List<AxisListData> getAxisList(){
        // Returns the live list rather than a copy, so changes made by the caller alter this
        // command's state.
        return axisList;
    }

}
