/*
 * Requests the status of one axis and turns the device's info record into an AxisStatusData
 * snapshot. Each known key is read into a typed field. When the value parses and, where a check
 * exists, passes the FurioAxisModel test, it is also copied into a string-keyed map. A bad single
 * key nulls or defaults that field instead of stopping the parse. Only a missing context stops it,
 * and infoRecordReceived turns that into the PARSEFAIL error code before handing the record to
 * FurioCommand. Status commands for the same axis can replace each other through canUpdateWith.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.device.model.FurioAxisModel;
import com.tallarix.camera.generic.furio.device.model.FurioAxisType;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.axis.FurioEnableState;
import com.tallarix.camera.generic.furio.protocol.axis.FurioHomingState;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Command for querying the generic status of an axis.
 * The AxisInfoCommand will contain all the information available for the axis.
 */
public class AxisStatusCommand extends AxisCommand {

    public static final String CMD_NAME = "AXIS STATUS";
    /**
     * Spaces are removed from the name, so "AXIS STATUS" becomes "AXISSTATUS".
     */
    public static final String CMD_NAME_COMPRESSED = AxisStatusCommand.CMD_NAME.replace(" ", "");

    /**
     * Null until a record parses. It keeps its earlier value when a later record's constructor
     * throws.
     */
    private AxisStatusData data;

    public static class AxisStatusData {

        private String axis;
        private final FurioEnableState enableState;
        private final FurioHomingState homingState;
        /**
         * Holds only values that parsed and passed any validity check, under lowercase or
         * camel-case keys such as "ratio" and "limitHighVal". Limits and position are stored as
         * strings formatted by the axis type.
         */
        private final Map<String, Object> statusData = new HashMap<>();

        // Configurable information
        private Boolean isInverted;
        private Integer ratio, damping, dynamicratio;
        private Float highlim, lowlim;

        // Run-time changing information
        private Float pos;

        public AxisStatusData(InfoRecord axisData){

            // Parse the axis name from the context
            String axisStr = axisData.getContext();
            if (axisStr != null) {
                axis = FurioParsingTools.convertAxisNameFromWire(axisStr);
            }
            else {
                throw new IllegalArgumentException("AXIS STATUS command: Failed to parse axis name from context.");
            }

            // Determine the axis type
            FurioAxisType axisType = FurioAxisType.getAxisFromTag(axis);

            // Parse the axis state
            enableState = FurioEnableState.getStateFromWire(axisData.getStringValue("ENABLE"));
            homingState = FurioHomingState.getStateFromWire(axisData.getValue("HOMING"));
            try {
                // Stored in the map as 1 or 0, so INVERT true gives invert=1. A parse failure
                // leaves the field null, and that fails isValid.
                isInverted = axisData.getBooleanValue("INVERT");
                if (isInverted){
                    statusData.put("invert", 1);
                }
                else {
                    statusData.put("invert", 0);
                }
            }
            catch (NumberFormatException e){
                isInverted = null;
            }

            // Parse the configurable state
            try {
                // The field keeps the parsed value even when isValidRatio rejects it; only the map
                // entry is skipped. Damping and dynamic ratio below follow the same pattern.
                ratio = axisData.getIntValue("RATIO");
                if (FurioAxisModel.isValidRatio(ratio)) {
                    statusData.put("ratio", ratio);
                }
            }
            catch (NumberFormatException e){
                ratio = null;
            }

            try {
                damping = axisData.getIntValue("ACCELDAMPING");
                if (FurioAxisModel.isValidDamping(damping)) {
                    statusData.put("damping", damping);
                }
            }
            catch (NumberFormatException e){
                damping = null;
            }

            try {
                dynamicratio = axisData.getIntValue("DYNAMICRATIO");
                if (FurioAxisModel.isValidDynamicRatio(dynamicratio)) {
                    statusData.put("dynamicratio", dynamicratio);
                }
            }
            catch (NumberFormatException e){
                dynamicratio = null;
            }

            // Assign high and low limits
            try {
                // NONE means no limit: the field falls back to DEFAULT_LIMITHIGH while the map
                // stores the literal NONE. An unparsable value ends up with the same pair through
                // the catch block.
                String limString = axisData.getStringValue("HIGHLIM");
                if (limString.equals("NONE")){
                    // Gross, but we'll do fixed constants
                    highlim = Float.valueOf(FurioAxisModel.DEFAULT_LIMITHIGH);
                    statusData.put("limitHighVal", limString);
                }
                else {
                    // A numeric limit such as 45.0 is stored as a Float and, when the axis type is
                    // known, as that type's position string.
                    highlim = axisData.getFloatValue("HIGHLIM");
                    if (axisType != null) {
                        statusData.put("limitHighVal", axisType.getPosString(highlim));
                    }
                }
            }
            catch (NumberFormatException e){
                // Gross, but we'll do fixed constants
                highlim = Float.valueOf(FurioAxisModel.DEFAULT_LIMITHIGH);
                statusData.put("limitHighVal", "NONE");
            }
            try {
                // Mirrors the high limit, using DEFAULT_LIMITLOW and the limitLowVal key.
                String limString = axisData.getStringValue("LOWLIM");
                if (limString.equals("NONE")){
                    // Gross, but we'll do fixed constants
                    lowlim = Float.valueOf(FurioAxisModel.DEFAULT_LIMITLOW);
                    statusData.put("limitLowVal", limString);
                }
                else {
                    lowlim = axisData.getFloatValue("LOWLIM");
                    if (axisType != null) {
                        statusData.put("limitLowVal", axisType.getPosString(lowlim));
                    }
                }
            }
            catch (NumberFormatException e){
                // Gross, but we'll do fixed constants
                lowlim = Float.valueOf(FurioAxisModel.DEFAULT_LIMITLOW);
                statusData.put("limitLowVal", "NONE");
            }

            // Parse the axis runtime state
            try {
                // MTRPOS is the only runtime value. If it cannot be parsed, pos is left null
                // without affecting isValid.
                pos = axisData.getFloatValue("MTRPOS");
                if (axisType != null) {
                    statusData.put("pos", axisType.getPosString(pos));
                }
            }
            catch (NumberFormatException e){
                pos = null;
            }
        }

        /**
         * Requires enable state, homing state and inversion to be present. Ratio, damping, limits
         * and position may be missing and still pass.
         */
        public boolean isValid(){
            if ((enableState == null) ||
                    (homingState == null) ||
                    (isInverted == null)){
                return false;
            }
            else {
                return true;
            }
        }

        public String getAxis(){
            return axis;
        }

        public FurioEnableState getEnableState(){
            return enableState;
        }

        public FurioHomingState getHomingState(){
            return homingState;
        }

        public Boolean getIsInverted() {
            return isInverted;
        }

        public Integer getRatio() {
            return ratio;
        }

        public Integer getDamping() {
            return damping;
        }

        public Integer getDynamicRatio() { return dynamicratio; }

        public Float getHighlim() {
            return highlim;
        }

        public Float getLowlim() {
            return lowlim;
        }

        public Float getPos() {
            return pos;
        }

        /**
         * Returns the live map rather than a copy.
         */
        public Map<String, Object> getStatusMap(){
            return statusData;
        }
    }

    public AxisStatusCommand(String axisName){
        super(axisName);
    }

    /**
     * Incoming form; AxisCommand reads the axis name from args.
     */
    public AxisStatusCommand(FurioSession session, String[] args){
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

    /**
     * Process the response from the device
     */
    @Override
    public boolean infoRecordReceived(InfoRecord infoRecord) throws IllegalArgumentException {

        // Catching the exception turns a missing context into PARSEFAIL, so the record still
        // reaches the parent handler below.
        try {
            data = new AxisStatusData(infoRecord);
        }
        catch (IllegalArgumentException e){
            setErrorCode("PARSEFAIL");
        }

        // Also parse using the parent handler
        return super.infoRecordReceived(infoRecord);
    }

    public AxisStatusData getAxisData(){
        return data;
    }



    /**
     * Allows queuing of multiple status commands for the same axis.
     */
    @Override
    public boolean canUpdateWith(FurioCommand command){
        // Only another status command for the same axis qualifies. Two "pan" queries match, but
        // "pan" and "tilt" do not, and neither does any other command type.
        if (command instanceof AxisStatusCommand){
            return ((AxisStatusCommand) command).getAxisName().equals(this.getAxisName());
        }
        return false;
    }
}
