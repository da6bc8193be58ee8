/*
 * Maps a signed input onto a signed output range in proportion to the input's distance from zero,
 * scaled by a ratio percentage and optionally reversed in sign. Both ranges must straddle zero:
 * positive inputs scale against inputMax, negative ones against inputMin, and any non-zero result
 * is rounded and pushed to a magnitude of at least 1 to suit integer outputs. setRatio and
 * setInvert recompute the one signed multiplier that convert uses.
 */
package com.tallarix.camera.generic.device.gateways.furio;

import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;

public class LinearMappingConverter implements IMappingConverter {
    /**
     * The ratio is a percentage, so the multiplier's magnitude ranges from 0.01 to 1.
     */
    private final static int MIN_RATIO = 1;
    private final static int MAX_RATIO = 100;

    private final double inputMin;
    private final double inputMax;
    private final double outputMin;
    private final double outputMax;
    /**
     * With the default of 50, a full-scale input reaches half the output extreme; for example
     * inputMax 100 and outputMax 4 give 2.
     */
    private int ratio = 50;
    /**
     * Signed ratio/100; its sign carries the combined inversion, so convert never checks the
     * inversion flags itself.
     */
    private double mult;
    private boolean invert = false;
    // Inverts the output direction; combined with the invert setting to give the multiplier sign.
    private final boolean invertOutput;

    public LinearMappingConverter(double inputMin, double inputMax, double outputMin, double outputMax,
            double initValue, boolean invertOutput) throws FurioGatewayInvalidValueException {
        // Each range must have a strictly negative minimum and a strictly positive maximum, so
        // zero input always maps to zero output.
        if (!(inputMin < 0.0) || !(inputMax > 0.0)) {
            throw new FurioGatewayInvalidValueException("Invalid input range.");
        } else {
            this.inputMin = inputMin;
            this.inputMax = inputMax;
        }

        if (!(outputMin < 0.0) || !(outputMax > 0.0)) {
            throw new FurioGatewayInvalidValueException("Invalid output range.");
        } else {
            this.outputMin = outputMin;
            this.outputMax = outputMax;
        }

        this.invertOutput = invertOutput;
        // Must run after invertOutput is assigned, because setRatio reads it to fix the sign of
        // the initial multiplier.
        setRatio(this.ratio);
    }

    @Override
    public double convert(double inputVal) throws FurioGatewayInvalidValueException {
        if (inputVal < inputMin || inputVal > inputMax) {
            throw new FurioGatewayInvalidValueException("Input value " + inputVal + " out of range.");
        } else {
            double outputRatio = 0.0;
            // For example, with inputs -100..100 and ratio 50: input 100 gives 1*0.5 = 0.5, and
            // input -60 gives -(0.6)*0.5 = -0.3; input 0 leaves 0.
            if (inputVal > 0.0) {
                // Positive
                outputRatio = (inputVal / inputMax) * mult;
            } else if (inputVal < 0.0) {
                // Negative
                outputRatio = -1 * (inputVal / inputMin) * mult;
            }

            // Get the output value from the output range.
            // Ensure that if the output is non zero it's forced to be at least 1 or -1 for integer based outputs.
            double outdouble = 0.0;
            // With outputs -4..4: ratio 0.5 gives 2; ratio 0.05 gives 0.2, raised to 1; ratio -0.3
            // gives 0.3*-4 = -1.2, rounded to -1. A negative multiplier sends positive inputs
            // through outputMin instead.
            if (outputRatio > 0.0) {
                // Positive
                outdouble = outputRatio * outputMax;
                if (outdouble < 1.0) {
                    outdouble = 1.0;
                } else {
                    outdouble = Math.round(outdouble);
                }
            } else if (outputRatio < 0.0) {
                // Negative
                outdouble = -1 * outputRatio * outputMin;
                if (outdouble > -1.0) {
                    outdouble = -1.0;
                } else {
                    outdouble = (int) Math.round(outdouble);
                }
            }
            return outdouble;
        }
    }

    @Override
    public void setRatio(int ratio) throws FurioGatewayInvalidValueException {
        if (ratio < MIN_RATIO || ratio > MAX_RATIO) {
            throw new FurioGatewayInvalidValueException("Invalid ratio " + ratio);
        } else {
            this.ratio = ratio;
            // Exclusive-or: either flag alone flips the sign, and both set cancel out.
            boolean invertMult = this.invert ^ this.invertOutput;
            if (invertMult) {
                mult = (ratio / 100.0) * -1.0;
            } else {
                mult = ratio / 100.0;
            }
        }
    }

    @Override
    public void setInvert(boolean invert) throws FurioGatewayInvalidValueException {
        this.invert = invert;
        // Update the multiplier with new inversion setting.
        setRatio(this.ratio);
    }


}
