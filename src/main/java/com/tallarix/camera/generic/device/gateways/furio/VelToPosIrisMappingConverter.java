/*
 * Turns an input velocity into an iris position that moves one unit at a time. Each convert call
 * maps the velocity onto -4..4 with an inner LinearMappingConverter, then, if enough time has
 * passed since the last step, moves the held position up or down by one, clamped to the output
 * range. The magnitude of the mapped velocity picks the minimum gap between steps from
 * STEP_TIME_MILLIS, and ratio and inversion settings are passed to the inner converter.
 */
package com.tallarix.camera.generic.device.gateways.furio;

import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;

public class VelToPosIrisMappingConverter implements IMappingConverter {

    private final double inputMin;
    private final double inputMax;
    private final double outputMin;
    private final double outputMax;
    private int currentVal;

    /**
     * -1 marks that no step has been taken yet, so the first call steps at once regardless of the
     * gap.
     */
    private long lastStepTime = -1;
    // Allows variable speed control of the iris.
    // Array index corresponds to output velocity, with each index indicating the time between iris steps in millis.
    private static final int[] STEP_TIME_MILLIS = { 0, 100, 250, 500, 1000 };
    /**
     * Four speeds give an inner output range of -4..4; because the ratio is at most 100, the
     * mapped magnitude never exceeds 4, so it is always a valid index.
     */
    private static final int NUM_VELS = STEP_TIME_MILLIS.length - 1;
    private static final int MIN_VEL_OUT = -1 * NUM_VELS;
    private static final int MAX_VEL_OUT = NUM_VELS;
    // Set up linear converter to convert input velocity to a smaller output velocity range.
    private LinearMappingConverter velConverter;

    /**
     * Instantiate an iris converter where receiving an input velocity will change the current output position.
     * 
     */
    public VelToPosIrisMappingConverter(double inputMin, double inputMax, double outputMin, double outputMax,
            double initValue, double currentValue, boolean invertOutput) throws FurioGatewayInvalidValueException {
        if (!(inputMin < 0.0) || !(inputMax > 0.0)) {
            throw new FurioGatewayInvalidValueException("Invalid input range.");
        } else {
            this.inputMin = inputMin;
            this.inputMax = inputMax;
        }

        // Unlike the input range, the output range need not straddle zero; it only needs min below
        // max.
        if (!(outputMin < outputMax)) {
            throw new FurioGatewayInvalidValueException("Invalid output range.");
        } else {
            this.outputMin = outputMin;
            this.outputMax = outputMax;
        }

        if (!(currentValue >= outputMin) || !(currentValue <= outputMax)) {
            throw new FurioGatewayInvalidValueException("Invalid current value.");
        } else {
            // The position is truncated to an integer, so for example 3.7 becomes 3.
            this.currentVal = new Double(currentValue).intValue();
        }

        // Set up linear converter to convert input velocity to a smaller output velocity range.
        this.velConverter = new LinearMappingConverter(inputMin, inputMax, MIN_VEL_OUT, MAX_VEL_OUT, 0.0, invertOutput);
    }

    @Override
    public double convert(double inputVal) throws FurioGatewayInvalidValueException {
        if (inputVal < inputMin || inputVal > inputMax) {
            throw new FurioGatewayInvalidValueException("Input value " + inputVal + " out of range.");
        } else {
            // Convert the input velocity to an output velocity.
            double reqVel = velConverter.convert(inputVal);
            // Check if the output velocity requires a step change in iris position
            int stepIndex = Math.abs(new Double(reqVel).intValue());
            // Index 0 occurs only for zero input, since the inner converter turns any non-zero
            // input into at least 1 or -1.
            int timeStep = STEP_TIME_MILLIS[stepIndex];
            long now = System.currentTimeMillis();
            // For example, a mapped velocity of -2 lowers the position only if more than 250 ms
            // have passed since the last step; calls inside that gap return the unchanged
            // position.
            if (lastStepTime < 0 || now - lastStepTime > timeStep) {
                if (reqVel > 0.0) {
                    if (currentVal < outputMax) {
                        currentVal++;
                    }
                } else if (reqVel < 0.0) {
                    if (currentVal > outputMin) {
                        currentVal--;
                    }
                }
                // The timer restarts whenever the gap has passed, even when no step happens
                // because the input is zero or the position is at a limit.
                lastStepTime = now;
            }

            return new Double(currentVal);
        }
    }

    @Override
    public void setRatio(int ratio) throws FurioGatewayInvalidValueException {
        this.velConverter.setRatio(ratio);
    }

    @Override
    public void setInvert(boolean invert) throws FurioGatewayInvalidValueException {
        this.velConverter.setInvert(invert);
    }
}
