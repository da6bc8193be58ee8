/*
 * Holds one message queued for the device sender: an OID string, an index, the raw bytes, flags
 * for command, ack, poll, reject and update handling, an optional target and a retry counter. The
 * counter serves two purposes. retryOnFail spends it on send failures, and the stability checks
 * spend it while readings keep changing, so setConfirmStable, setPolling and updateFrom each
 * overwrite it. updateFrom merges a newer request into an existing one and keeps it a poll only if
 * both requests are polls.
 */
package com.tallarix.camera.generic.device.drivers;

/**
 * GenericCameraParamChangeRequest - class used to send requests to the device
 * sender thread
 *
 */
public class GenericCameraParamChangeRequest {

    public static final int INDEX_ENTIRE_ARRAY = -1;

    public static final String SENDER_REQUEST_INIT_PROGRESS = "sender.init.progress";
    public static final String SENDER_REQUEST_INIT_COMPLETE = "sender.init.complete";
    public static final String SENDER_REQUEST_SHOT_STORE_PROGRESS = "sender.shot.store.progress";
    public static final String SENDER_REQUEST_SHOT_STORE_COMPLETE = "sender.shot.store.complete";
    public static final String SENDER_REQUEST_SHOT_RECALL_PROGRESS = "sender.shot.recall.progress";
    public static final String SENDER_REQUEST_SHOT_RECALL_COMPLETE = "sender.shot.recall.complete";
    public static final String SENDER_REQUEST_POLL_CYCLE = "sender.poll.cycle";

    public static GenericCameraParamChangeRequest[] getSenderRequest(String requestType, byte request) {
        
        // The request type becomes the OID and the single byte becomes the whole message, at index
        // 0 with only the command flag set. Because isPoll is false, the request starts with one
        // retry.
        return new GenericCameraParamChangeRequest[]{new GenericCameraParamChangeRequest(requestType, 0, new byte[]{request}, true, false, false, false, false)};
    }
    
    
    //Device parameter or command OID
    private String oidString;
    //Device index value
    private int index;
    private byte[] messageBytes;
    private boolean ackRequired;
    private boolean updateAllowed;
    private boolean rejectChange;
    private boolean pollingMessage;
    /**
     * A negative value means no target; the constructor sets -1.
     */
    private int target;
    /**
     * Shared by failure retries and stability checks, so whichever mode was set last decides its
     * meaning.
     */
    private int retries;
    private boolean cmdMessage;

    private boolean confirmStable = false;
    /**
     * These stay null until the first stability check, so that first check always counts as a
     * change.
     */
    private Integer lastValue = null;
    private Integer lastPan = null;
    private Integer lastTilt = null;
    private int waitAfterMillis = 0;

    public GenericCameraParamChangeRequest(String oidString,
                                           int index,
                                           byte[] messageBytes,
                                           boolean isCmd,
                                           boolean updateAllowed,
                                           boolean ackRequired,
                                           boolean isPoll,
                                           boolean rejectChange) {
        this.oidString = oidString;
        this.index = index;
        this.messageBytes = messageBytes;
        this.cmdMessage = isCmd;
        this.ackRequired = ackRequired;
        this.updateAllowed = updateAllowed;
        this.rejectChange = rejectChange;
        this.pollingMessage = isPoll;
        target = -1;
        // A poll is not resent on failure, while any other message gets one retry.
        if(isPoll) {
            retries = 0;
        } else {
            retries = 1;
        }
    }

    /**
     *
     * @return the oidString
     */
    public String getOidString() {
        return oidString;
    }

    /**
     *
     * @param oidString the oidString to set
     */
    public void setOidString(String oidString) {
        this.oidString = oidString;
    }
    
    public boolean isCmdMessage() {
        return this.cmdMessage;
    }

    /**
     *
     * @return the ackRequired
     */
    public boolean isAckRequired() {
        return ackRequired;
    }

    /**
     *
     * @param ackRequired the ackRequired to set
     */
    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    /**
     *
     * @return the updateAllowed
     */
    public boolean isUpdateAllowed() {
        return updateAllowed;
    }

    /**
     *
     * @param updateAllowed the updateAllowed to set
     */
    public void setUpdateAllowed(boolean updateAllowed) {
        this.updateAllowed = updateAllowed;
    }

    /**
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     *
     * @param index the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getTarget() {
        return target;
    }

    public boolean hasTarget() {
        // Only zero and above counts as a target, which matches the -1 set by the constructor.
        if(target>=0) {
            return true;
        } else {
            return false;
        }
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }

    public boolean retryOnFail() {
        // Each call that returns true spends one retry. With retries at 1, the first call returns
        // true and the next returns false.
        if(this.retries>0) {
            this.retries--;
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return the messageBytes
     */
    public byte[] getMessageBytes() {
        return messageBytes;
    }

    /**
     *
     * @param messageBytes the messageBytes to set
     */
    public void setMessageBytes(byte[] messageBytes) {
        this.messageBytes = messageBytes;
    }

    /**
     *
     * @return the rejectChange
     */
    public boolean isRejectChange() {
        return rejectChange;
    }

    /**
     *
     * @param rejectChange the rejectChange to set
     */
    public void setRejectChange(boolean rejectChange) {
        this.rejectChange = rejectChange;
    }

    /**
     *
     * @return the pollingMessage
     */
    public boolean isPollingMessage() {
        return pollingMessage;
    }

    public void setPolling(boolean poll) {
        pollingMessage = poll;
        // This reapplies the constructor's rule and discards any count set earlier by
        // setConfirmStable or setRetries.
        if(poll) {
            retries = 0;
        } else {
            retries = 1;
        }
    }

    public void setConfirmStable(int maxRetries) {
        confirmStable = true;
        // The count now limits how many changing readings are tolerated rather than send failures.
        retries = maxRetries;
        lastValue = null;
        lastPan = null;
        lastTilt = null;
    }

    public boolean isConfirmStable() {
        return confirmStable;
    }

    public boolean retryOnCheckStable(Integer newValue) {
        boolean doRetry = false;
        if(confirmStable) {
            // A reading counts as new when nothing was stored yet or it differs from the stored
            // one; a stored null makes any reading count as new. Example with maxRetries 3 and
            // readings 5, 7, 7: the calls return true (2 left), true (1 left), then false because
            // the reading has settled. Readings that never settle stop retrying once retries
            // reaches 0.
            if(lastValue==null || !lastValue.equals(newValue)) {
                if(retries>0) {
                    lastValue = newValue;
                    retries--;
                    doRetry = true;
                }
            }
        }
        return doRetry;
    }

    public boolean retryOnPanTiltCheckStable(Integer newPan, Integer newTilt) {
        boolean doRetry = false;
        if(confirmStable) {
            // Both coordinates must match the stored pair to count as stable, and a missing value
            // in either stored coordinate forces a retry.
            if(lastPan==null || lastTilt==null || !lastPan.equals(newPan) || !lastTilt.equals(newTilt)) {
                if(retries>0) {
                    lastPan = newPan;
                    lastTilt = newTilt;
                    retries--;
                    doRetry = true;
                }
            }
        }
        return doRetry;
    }

    public void updateFrom(GenericCameraParamChangeRequest req) {
        this.oidString = req.getOidString();
        this.ackRequired = req.isAckRequired();
        // The array reference is assigned rather than copied, so both requests then refer to the
        // same bytes.
        this.messageBytes = req.getMessageBytes();
        this.index = req.getIndex();
        this.cmdMessage = req.isCmdMessage();
        this.updateAllowed = req.isUpdateAllowed();
        this.rejectChange = req.isRejectChange();
        // Both requests must be polls for the merged one to stay a poll, so a merge never turns a
        // command into a poll.
        this.pollingMessage = req.isPollingMessage() && this.pollingMessage;
        this.target = req.getTarget();
        // The retry count is always taken from req, even when the stability state below is kept
        // from this request.
        this.retries = req.getRetries();
        // Stability state is copied only when req is confirming stability. Otherwise this request
        // keeps its own flag and last readings, which then pair with the retry count just taken
        // from req.
        if(req.confirmStable) {
            this.confirmStable = req.confirmStable;
            this.lastValue = req.lastValue;
            this.lastPan = req.lastPan;
            this.lastTilt = req.lastTilt;
        }
    }
}
