/*
 * Base for processors that turn a response into a single int for the same OID that was queried.
 * processResponse calls the subclass's handlePayload to decode and size-check the payload. It
 * writes the result through the protocol adapter, then calls the postProcessChange hook, which
 * does nothing by default. There is no terminator check here; that is left to the caller's
 * validation.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

/**
 * Processes incoming ViscaOverIP messages that have a single object to be updated.
 *
 */
public abstract class ViscaSimpleMessageResponseProcessor implements IViscaMessageResponseProcessor 
{

    /**
     * Handles the retrieval of the data for the message.
     * 
     * @param oidStr OID of the parameter.
     * @param payload Full data payload.
     * @return The full value.
     * @throws MessageHandlerException 
     */
    protected abstract int handlePayload(String oidStr, byte[] payload)
            throws MessageHandlerException;
    
    /**
     * Implementation of method that is called after we have received a message that changes the 
     * value of a parameter.  
     * @param cameraModel Underlying data model for the camera
     * @param oidStr The oid represented by string
     * @param newValue The new value of the parameter, stored as an int.
     * 
     */
    protected void postProcessChange(final AllInOneCameraModel cameraModel, final String oidStr, final int newValue)
    {
    }
    
    /**
     * Decoding, model update and post-processing always run in that order. A failure in either of
     * the first two throws before the hook runs.
     */
    @Override
    public boolean processResponse(final AllInOneCameraModel cameraModel, final String oidStr, 
            final byte[] payload, final int target)
                    throws MessageHandlerException
    {
        // return <true> if message was handled
        
        // get the data out of the payload
        int newValue = handlePayload( oidStr, payload);
        
        // Catches a failed update and throws it again with the payload bytes added, so the logged
        // message shows what was received.
        try
        {
            // update the model
            cameraModel.getProtocolAdapter().updateCameraParam(cameraModel, oidStr, newValue);
        }
        catch(MessageHandlerException e)
        {
            throw new MessageHandlerException( e.getMessage() + " - payload " 
                + IGenericCameraLogger.getByteString(payload));
        }
        
        // any post-processing?
        postProcessChange(cameraModel, oidStr, newValue);
        
        // Never returns false; a failure always comes through as an exception.
        return( true );        
    }

    
}
