/*
 * Decodes a one-byte power status with the full-byte decoder and stores it under the power OID. It
 * then sets the model's standby flag from the decoded value: a status of 3 turns standby on, and
 * any other value turns it off.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

/**
 * Implements behaviour related to incoming power status messages from the camera.
 *
 */
public class ViscaPowerMessageResponseProcessor extends ViscaFullByteMessageResponseProcessor 
{

    /**
     * Creates a processor for a one-byte power status.
     */
    public ViscaPowerMessageResponseProcessor() 
    {
        // One data byte at index 2, so the payload must be exactly 4 bytes. The standby hook runs
        // only after the model update succeeds.
        super(1);
    }
    
    /**
     * Implementation of method that is called after we have received a message that changes the 
     * value of a parameter.  
     * @param cameraModel Underlying data model for the camera
     * @param oidStr The oid represented by string
     * @param newValue The new value of the parameter, stored as an int.
     * 
     */
    @Override
    protected void postProcessChange(final AllInOneCameraModel cameraModel, final String oidStr, final int newValue)
    {
        // a value of 3 indicates standby mode
        cameraModel.setStandbyMode( newValue == 3 );
    }
}
