/*
 * Lazily creates, under a lock, one shared factory that builds HttpCommandResponse objects.
 */
package com.tallarix.camera.generic.communications.http;

public class HttpResponseFactory implements IHttpResponseFactory {

    private static HttpResponseFactory instance;

    public synchronized static HttpResponseFactory getResponseFactory() {
        if (instance == null) {
            instance = new HttpResponseFactory();
        }
        return instance;
    }

    private HttpResponseFactory() {
        // private for singleton
    }

    @Override
    public IHttpCommandResponse getSuccessResponse(int responseCode, String responseMessage, String[] respData) {
        // Success only means a reply with some HTTP status arrived, whatever the status.
        return new HttpCommandResponse(true, responseCode, responseMessage, respData);
    }

    @Override
    public IHttpCommandResponse getFailureResponse(int failReason, String errorMessage) {
        // The negative failure code becomes responseCode, with no data.
        return new HttpCommandResponse(false, failReason, errorMessage, null);
    }
}
