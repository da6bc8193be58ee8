/*
 * Builds command responses for HttpCommandConnection, which obtains it through
 * createResponseFactory.
 */
package com.tallarix.camera.generic.communications.http;

public interface IHttpResponseFactory {
    IHttpCommandResponse getSuccessResponse(int responseCode, String responseMessage, String[] respData);

    IHttpCommandResponse getFailureResponse(int failReason, String errorMessage);
}
