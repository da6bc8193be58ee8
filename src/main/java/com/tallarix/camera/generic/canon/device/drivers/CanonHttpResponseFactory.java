/*
 * Builds the Canon-specific response objects through one lazily created shared factory. Failure
 * responses place the failure reason in the response-code slot and carry no data.
 */
package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.generic.communications.http.IHttpResponseFactory;

public class CanonHttpResponseFactory implements IHttpResponseFactory {

    /**
     * Synchronized so threads racing on the first call cannot create two instances.
     */
    public static synchronized CanonHttpResponseFactory getResponseFactory() {
        if (instance == null) {
            instance = new CanonHttpResponseFactory();
        }

        return instance;
    }
    private static CanonHttpResponseFactory instance;

    private CanonHttpResponseFactory() {

    }

    @Override
    public CanonHttpCommandResponse getSuccessResponse(int responseCode, String responseMessage, String[] respData) {
        return new CanonHttpCommandResponse(true, responseCode, responseMessage, respData);
    }

    @Override
    public CanonHttpCommandResponse getFailureResponse(int failReason, String errorMessage) {
        return new CanonHttpCommandResponse(false, failReason, errorMessage, null);
    }

}
