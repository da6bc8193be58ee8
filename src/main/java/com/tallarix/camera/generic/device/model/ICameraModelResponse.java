package com.tallarix.camera.generic.device.model;

/**
 * A CameraModel response is built for a particular request - the response
 * status can be determined by the at-leisure interpretation of the response
 * via status booleans - as well as a message from the camera.
 * 
 */
public interface ICameraModelResponse {
    
    /** 
     * Get a message from the camera back in the response.
     * @return 
     */
    String getMessage();
    
    /**
     * Get the data requested.
     * @return Can be any object type passed in.
     */
    Object getDataValue();

    /**
     * Has the response been received from the camera?
     * @return True means that I've talked to the hardware.
     */
    boolean isComplete();

    /**
     * Was the response successful at the level requested?
     * Note that for a command, this means that the command was 
     * received and understood, however, it might have failed. To check
     * the success of a command, look at the value returned.
     * @return If true, then the response was successful.
     */
    boolean isSuccess();
    
    /**
     * Is the response valid?  Processing replies for the response is completely
     * contained within the model - as the inner workings of the camera can vary
     * quite a lot from Make to Make - the model object for a camera can use this to
     * clear a response as valid to the controller if processing for it is successful,
     * or if the incoming information is parsed but rejected, this can be on a format level
     * or on a business rules level.
     * @return 
     */
    boolean isValid();
}
