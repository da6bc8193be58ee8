/*
 * Contract for command results returned by HttpCommandConnection, which subclass hooks may mark as
 * camera errors.
 */
package com.tallarix.camera.generic.communications.http;

public interface IHttpCommandResponse {
    public boolean isResponseOk();
    public boolean isSuccess();
    void setCameraError(int errorCode, String errorMessage);
    public boolean isCameraError();
    public int getErrorCode();
    public int getResponseCode();
    public String[] getRespData();
    public String getResponseMessage();
}
