/*
 * Contract for converting one axis input value to an output value, with a ratio and an inversion
 * setting that shape the conversion.
 */
package com.tallarix.camera.generic.device.gateways.furio;

import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayInvalidValueException;

public interface IMappingConverter {
    public double convert(double inputValue) throws FurioGatewayInvalidValueException;

    public void setRatio(int ratio) throws FurioGatewayInvalidValueException;

    public void setInvert(boolean invertInput) throws FurioGatewayInvalidValueException;

}
