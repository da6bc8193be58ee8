/*
 * Binds the generic Furio gateway to an AllInOneDevice, narrowing getDevice to that type and
 * calling configParamsChanged once the superclass has stored the device.
 */
package com.tallarix.camera.generic.visca.device.gateways;

import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;

public class AllInOneFurioGatewayInterface extends GenericFurioGatewayInterface {

    public AllInOneFurioGatewayInterface(AllInOneDevice device) {
        super(device);
        configParamsChanged();
    }

    @Override
    public AllInOneDevice getDevice() {
        return (AllInOneDevice)super.getDevice();
    }
}
