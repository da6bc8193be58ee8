/*
 * Holds the outcome of one HTTP command: success flag, status or failure code, message and data
 * lines, plus a camera error that can be set later. responseCode holds either an HTTP status or a
 * negative failure code, so the failure helpers also check success.
 */
package com.tallarix.camera.generic.communications.http;

import java.net.HttpURLConnection;

public class HttpCommandResponse implements IHttpCommandResponse {

    /**
     * Negative so they never equal an HTTP status code.
     */
    public static final int FAILURE_NO_HOST = -1;
    public static final int FAILURE_TIMEOUT = -2;
    public static final int FAILURE_BAD_URL = -3;
    public static final int FAILURE_IO = -4;
    public static final int FAILURE_READ_RESPONSE = -5;
    public static final int FAILURE_NO_RESPONSE = -6; // the response from the camera could not be read

    protected boolean success;
    protected final int responseCode;
    protected String responseMessage;
    /**
     * As built by HttpCommandConnection: body lines for 200, {nonce, hash} for 401, null for
     * failures and other codes.
     */
    protected final String[] respData;

    private boolean isErrorResponse;
    private int errorCode;

    /*
     * Constructor for HttpResponse
     * responseCode - int representing the response
     * respData - String[] of data returned. Eg, auth string and hash.
     */
    public HttpCommandResponse(boolean success, int responseCode, String responseMessage, String[] respData) {
        this.responseCode = responseCode;
        this.respData = respData;
        this.success = success;
        this.responseMessage = responseMessage;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public boolean isResponseOk() {
        if (responseCode == HttpURLConnection.HTTP_OK)
            return true;
        return false;
    }

    public boolean isBadAuth() {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
            return true;
        return false;
    }

    public boolean isForbidden() {
        if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return true;
        }
        return false;
    }

    public boolean isResponseTimeout() {
        // Checking success keeps a failure code from being read as an HTTP status.
        if (!this.success && responseCode == FAILURE_TIMEOUT)
            return true;
        return false; // not a timeout
    }

    public boolean isResponseIOError() {
        // Counts both connection I/O faults and faults while reading the response.
        if (!this.success && (responseCode == FAILURE_IO || responseCode == FAILURE_READ_RESPONSE))
            return true;
        return false; // not an IO error
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    /*
     * The data read from the response, or null if none was set.
     */
    @Override
    public String[] getRespData() {
        return this.respData;
    }

    @Override
    public void setCameraError(int errorCode, String errorMessage) {
        // Clears success even on an HTTP 200 response; responseCode is unchanged, so isResponseOk
        // can still return true.
        this.errorCode = errorCode;
        this.responseMessage = errorMessage;
        this.isErrorResponse = true;
        this.success = false;
    }

    @Override
    public boolean isCameraError() {
        return isErrorResponse;
    }

    @Override
    public int getErrorCode() {
        // Zero until setCameraError is called.
        return errorCode;
    }
}
