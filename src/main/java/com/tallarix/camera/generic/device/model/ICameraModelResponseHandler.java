package com.tallarix.camera.generic.device.model;

/**
 * This interface defines the entry point for response callbacks from the Camera Model.
 * Responses to request give the originalRequest passed in, which are processed in 
 * full and made available.
 * 
 */
public interface ICameraModelResponseHandler {
    
    /**
     * This method is executed when the Camera Model has a response ready, but may
     * themselves be executed outside of the scope of the request, by any event
     * that causes execution to jump outside the calling method.
     * @param originalRequest 
     */
    void handleResponse(ICameraModelRequest originalRequest);
}
