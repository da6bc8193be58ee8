/*
 * Tracks one HTTP set or poll command from send to outcome. sent() must come first, since every
 * elapsed time subtracts its stamp from the current time. A completion call then records the
 * result and elapsed millis, marks the command complete, and logs a tab-separated status line at
 * debug level unless the result is success. A timeout can instead mark the command resent and
 * leave it open. close() logs commands that no completion call ended.
 */
package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.generic.device.IGenericCameraLogger;

public class CanonSentCommand {

    private enum SendResult {INPROGRESS, SUCCESS, TIMEOUT, SEND_ERR, CAM_ERR, RX_ERR};
    private static String SEP = "\t";
    private IGenericCameraLogger log;
    private String oid;
    private boolean isPoll;
    private CanonCameraParamChangeRequest req;
    /**
     * Stays -1 until sent() is called; elapsed times are measured from this value.
     */
    private long  sendTimeStamp = -1;
    /**
     * Elapsed millis from send to completion, cast to int; stays -1 until a completion call or
     * close() sets it.
     */
    private int completeTimeMillis = -1;
    private SendResult result = SendResult.INPROGRESS;
    private boolean timeOut = false;
    private boolean complete = false;
    private boolean isResent = false;

    /**
     * Create a sent message
     * @param oid Oid of message
     * @param isPoll Whether the message is a poll
     * @param req The request object
     * @param log Logger
     */
    protected CanonSentCommand(String oid, boolean isPoll, CanonCameraParamChangeRequest req, IGenericCameraLogger log) {
        this.oid = oid;
        this.isPoll = isPoll;
        this.req = req;
        this.log = log;
    }

    protected String getOid() {
        return oid;
    }

    protected CanonCameraParamChangeRequest getRequest() {
        return req;
    }

    protected boolean isComplete() {
        return complete;
    }

    protected boolean isPoll() {
        return isPoll;
    }

    protected boolean isResent() {
        return isResent;
    }

    protected void sent() {
        sendTimeStamp = System.currentTimeMillis();
    }

    protected void receivedError(String errMsg) {
        this.logMessageError(errMsg);
        setComplete(SendResult.CAM_ERR);
    }

    protected void completeReceived() {
        setComplete(SendResult.SUCCESS);
    }

    protected void sendError(String errMsg) {
        this.logMessageError(errMsg);
        setComplete(SendResult.SEND_ERR);
    }


    protected void rxError(String errMsg) {
        this.logMessageError(errMsg);
        setComplete(SendResult.RX_ERR);
    }

    /**
     * With isResending true the command stays open and only isResent is set, so the caller can
     * wait again and end it with resendTimeout(); otherwise it completes as TIMEOUT.
     */
    protected void timeout(boolean isResending) {
        if (isResending == true) {
            this.logMessageError("Timeout declared after " + (System.currentTimeMillis() - sendTimeStamp) + " resending message with same sequence number.");
            isResent = true;
        } else {
            this.logMessageError("Timeout declared after " + (System.currentTimeMillis() - sendTimeStamp) + " discarding message.");
            timeOut = true;
            setComplete(SendResult.TIMEOUT);
        }
    }

    protected void resendTimeout() {
        this.logMessageError("Timeout declared for resent message after " + (System.currentTimeMillis() - sendTimeStamp) + " discarding message.");
        timeOut = true;
        setComplete(SendResult.TIMEOUT);
    }

    private void setComplete(SendResult result) {
        this.result = result;
        // For a send stamped at 1000 and completion at 1250, this records 250.
        this.completeTimeMillis = (int)(System.currentTimeMillis() - sendTimeStamp);
        this.complete = true;
        logResults();
    }

    /**
     * Logs only when no completion call ran, so the logged result is still INPROGRESS.
     */
    protected void close() {
        if (complete == false) {
            if (this.completeTimeMillis < 0) {
                this.completeTimeMillis = (int)(System.currentTimeMillis() - sendTimeStamp);
            }
            logResults();
        }
    }

    private void logResults() {
        StringBuilder sb = new StringBuilder();
        sb.append("MSTAT").append(SEP);
        sb.append(oid).append(SEP);
        sb.append(result).append(SEP);
        // TO marks a timed-out command, GD any other.
        sb.append(timeOut?"TO":"GD").append(SEP);
        sb.append(completeTimeMillis).append(SEP);

        // Successful commands produce no status line; every other result, including INPROGRESS
        // from close(), is logged at debug.
        if (result != SendResult.SUCCESS) {
            log.debug(sb.toString());
        }
    }

    private void logMessageError(String errMsg) {
        log.warn("Failed to send message with OID " + oid + ": " + errMsg);
    }
}
