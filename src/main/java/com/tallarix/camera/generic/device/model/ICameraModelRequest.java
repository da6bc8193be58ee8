package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.ISessionId;

import java.util.Map;

/**
 * The Request object signals a change on a camera.  The full details of the 
 * request can be found on the request object held in the response.
 * 
 * Use the .getRequestType() to determine the type of request.
 * 
 */
public interface ICameraModelRequest {
    
    /**
     * The handler is used for asynchronous completion. A request run without one can still be read
     * through getResponse once it completes.
     */
    void setResponseHandler(ICameraModelResponseHandler h);
    
    ICameraModelResponseHandler getResponseHandler();
    
    /**
     * To differentiate between similar requests coming from different sources,
     * use a request type to distinguish this, and if required split this out
     * into subclasses.
     * @return 
     */
    String getRequestType();
    
    /**
     * Holds the arguments keyed by name. Each request type defines which keys it expects.
     */
    Map<String,Object> getArgs();

    /**
     * May be null when no session started the request. Events raised for it carry the same value.
     */
    ISessionId getSessionId();
    
    /**
     * Set the response for this request.
     * @param response
     */
    void setResponse(ICameraModelResponse response);
    
    /**
     * Retrieve an awaiting response. If null, this request has not yet been processed.
     * @return The response, could be a QueuedresponseImpl.
     */
    ICameraModelResponse getResponse();
}
