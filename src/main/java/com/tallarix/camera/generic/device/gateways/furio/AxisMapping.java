package com.tallarix.camera.generic.device.gateways.furio;

import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayAxisNotInitException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.Param;

/**
 * Holds the input range, output range and converter for one axis; convert() only works once both
 * ranges are set and initalize() has built a converter.
 */
public class AxisMapping {

    public enum ControlType {
        VELOCITY,
        POSITION
    };
    
    private final String axisName;
    private String cmdOid;
    private String inqOid;
    private String realOid;
    private final GenericFurioGatewayInterface gwDevice;
    
    private boolean initialized = false;
    private boolean inputReady = false;
    private boolean outputReady = false;
    /**
     * Ratio and invert are kept here even before a converter exists, so that initalize() can apply
     * them to each new converter.
     */
    private int ratio = 50;
    private boolean invert = false;
    private boolean invertOutput;
    
    private ControlType inputType;
    private double minInput;
    private double maxInput;
    private double input;
    private String model;
    private ControlType outputType;
    private double minOutput;
    private double maxOutput;
    private IMappingConverter converter;
    

    public AxisMapping(GenericFurioGatewayInterface gwDevice, String name, String cmdOid, String inqOid, String realOid) {
        this.gwDevice = gwDevice;
        this.axisName = name;
        this.cmdOid = cmdOid;
        this.inqOid = inqOid;
        this.realOid = realOid;
    }
    
    
    /**
     * Update the velocity output range from the constraint of the command parameter
     * 
     * @param flipOutput True to reverse range of output values
     * @return true if setup OK, otherwise false if something wrong with command parameter 
     */
    public boolean updateVelOutput(boolean flipOutput) {
        // Look up the command parameter on every call, so that a changed constraint is picked up
        // when the output is rebuilt.
        Param<?> param = gwDevice.getDevice().locateParam(cmdOid);
        if(param != null) {
            Constraint paramConstraint = param.getConstraint();
            // The full int range is the starting value; an unrecognised constraint marks the
            // output not ready instead.
            Number minVal = Integer.MIN_VALUE;
            Number maxVal = Integer.MAX_VALUE;
            if(paramConstraint instanceof ConstraintNumberRange) {
                minVal = ((ConstraintNumberRange)paramConstraint).getMinval();
                maxVal = ((ConstraintNumberRange)paramConstraint).getMaxval();
            }
            else if(paramConstraint instanceof ConstraintIntChoice) {
                NamedChoice[] choices = ((ConstraintIntChoice)paramConstraint).getChoices();
                // Start the search at the opposite extremes. With an empty choice list these stay
                // reversed (min > max), so setVelOutput rejects them.
                int minChoice = Integer.MAX_VALUE;
                int maxChoice = Integer.MIN_VALUE;
                for(int i = 0; i < choices.length; i++) {
                   int val =  choices[i].getValue();
                   if(val < minChoice) {
                       minChoice = val;
                   }
                   if(val > maxChoice) {
                       maxChoice = val;
                   }
                }
                minVal = minChoice;
                maxVal = maxChoice;
            }
            else {
                // Logged, and the output is marked not ready.
                gwDevice.getLogger().error("Invalid param type for " + axisName + " :" + paramConstraint.getType());
                outputReady = false;
                initialized = false;
                return false;
            }
            return setVelOutput(minVal.doubleValue(), maxVal.doubleValue(), flipOutput);
        }
        else {
            gwDevice.getLogger().error("No parameter " + cmdOid + " when setting up Furio Gateway mapping ofr axis " + axisName);
            return false;
        }
    }
    
    
    /**
     * Set the configiration for the velocity output parameter
     * 
     * @param minVel Minimum velocity for output conversion
     * @param maxVel Maximum velocity for output conversion
     * @param flipOutput True to reverse range of output values
     * @return true if setup OK, otherwise false
     */
    public synchronized boolean setVelOutput(double minVel, double maxVel, boolean flipOutput) {
        outputType = ControlType.VELOCITY;
        invertOutput = flipOutput;
        // A velocity output has to straddle zero (e.g. -100..100) so that the rest position can
        // map to a stop; a one-sided range clears readiness.
        if(minVel < 0.0 && maxVel > 0.0) {
            minOutput = minVel;
            maxOutput = maxVel;
            outputReady = true;
        }
        else {
            // mapping not ready - invalidate initialization
            outputReady = false;
            // Clearing readiness also drops initialization, so convert() throws until initalize()
            // succeeds again.
            initialized = false;
        }
        return outputReady;
    }
    
    
    /**
     * Set the configiration for the position output parameter
     * 
     * @param minPos Minimum position for output
     * @param maxPos Maximum position for output
     * @return true if setup OK, otherwise false
     */
    public synchronized boolean setPosOutput(double minPos, double maxPos) {
        outputType = ControlType.POSITION;
        // An empty or reversed range leaves the axis unusable until it is set again.
        if(minPos < maxPos) {
            minOutput = minPos;
            maxOutput = maxPos;
            outputReady = true;
        }
        else {
            // mapping not ready - invalidate initialization
            outputReady = false;
            initialized = false;
        }
        return outputReady;
    }
    
    
    /**
     * set input method 
     * 
     * @param minVel Min velocity value of joystick input
     * @param maxVel Max velocity value of joystick input
     * @param initVel Initial velocity value of joystick input
     * @param model Mapping model, kept unchanged if null
     * @return true if setup OK, otherwise false
     */
    public synchronized boolean setVelInput(int minVel, int maxVel, int initVel, String model) {
        inputType = ControlType.VELOCITY;
        // The initial value has to lie inside the range, e.g. 0 within -127..127; otherwise the
        // input is marked not ready.
        if(minVel <= initVel && initVel <= maxVel) {
            minInput = minVel;
            maxInput = maxVel;
            input = initVel;
            if(model != null) {
                this.model = model;
            }
            inputReady = true;
        }
        else {
            // mapping not ready - invalidate initialization
            inputReady = false;
            initialized = false;
        }
        return inputReady;
    }
    
    
    /**
     * Configure and initialize the velocity control 
     * 
     * @return true if initialized
     * @throws FurioGatewayInvalidValueException 
     */
    public synchronized boolean initalize() throws FurioGatewayInvalidValueException {
        // Refresh the output range from the parameter first, unless the axis has been configured
        // for position output.
        if(outputType != ControlType.POSITION) {
            updateVelOutput(invertOutput);
        }
        if(inputReady == true && outputReady == true) {
            try {
                if(outputType == ControlType.VELOCITY) {
                    // use linear mapper for velocity to velocity 
                    converter = new LinearMappingConverter(minInput, maxInput, minOutput, maxOutput, input, invertOutput);
                    converter.setRatio(ratio);
                    converter.setInvert(invert);
                }
                else {
                    // velocity to position conversion needs current position of parameter
                    Param<?> param = gwDevice.getDevice().locateParam(cmdOid);
                    // A missing parameter falls back to a current position of 0.
                    int currentValue = 0;
                    if(param != null) {
                        // Assumes the parameter value is an Integer; any other type throws
                        // ClassCastException, which the catch below does not handle.
                        currentValue = (int) param.getValue(0);
                    }
                    // use iris mapper for position output
                    converter = new VelToPosIrisMappingConverter(minInput, maxInput, minOutput, maxOutput, input, currentValue, invertOutput);
                    converter.setRatio(ratio);
                    converter.setInvert(invert);
                }
                // Reached only when both sides are ready; otherwise the previous initialized state
                // is returned unchanged.
                initialized = true;
            } catch(IllegalArgumentException e) {
                // this should not happen if initializing axis data with valid parameters
                initialized = false;
            }
        }
        return initialized;
    }
    
    
    public synchronized int getRatio() {
        return ratio;
    }

    public synchronized void setRatio(int ratio) throws FurioGatewayInvalidValueException {
        // Only pass the ratio to the converter when it exists; the stored value is used at the
        // next initalize().
        if(this.ratio != ratio) {
            if(initialized) {
                converter.setRatio(ratio);
            }
            this.ratio = ratio;
        }
    }
    
    
    public synchronized boolean isInvert() {
        return invert;
    }

    public synchronized void setInvert(boolean invert) throws FurioGatewayInvalidValueException {
        if(this.invert != invert) {
            this.invert = invert;
            // Before initialization there is no converter, so the setting is only stored.
            if(this.initialized) {
                this.converter.setInvert(invert);
            }
        }
    }
    
    
    public synchronized boolean isInitialized() {
        return initialized;
    }
    
    /**
     * Throws rather than returning a default, so callers cannot drive an axis with a stale or
     * missing mapping.
     */
    public synchronized double convert(double inputValue) throws FurioGatewayException {
        if(initialized) { 
            return converter.convert(inputValue);
        }
        else {
            throw new FurioGatewayAxisNotInitException("Request to drive axis " + axisName + " when not initialized.");
        }
    }
    

    public String getCmdOid() {
        return cmdOid;
    }


    public String getInqOid() {
        return inqOid;
    }


    public String getRealOid() {
        return realOid;
    }

    
}
