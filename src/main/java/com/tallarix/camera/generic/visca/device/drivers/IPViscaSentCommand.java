package com.tallarix.camera.generic.visca.device.drivers;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;

/**
 * Utility class for tracking attributes of a sent message such as timeout when retrying
 */
public class IPViscaSentCommand {

    /**
     * Message send statistics
     */
    protected static class MessageStats {
        
        /**
         * Statistics are reported at most once per minute; close() asks for them after every
         * command but gets null until this interval has passed.
         */
        private static final int MSTATS_LOG_TIME_MILLIS = (60*1000);
        
        private long startTimeMillis;
        private int setSent;
        private int setSuccess;
        private int setTimeout;
        private int setErr;
        private long setSumAckMillis;
        private long setSumDoneMillis;
        private int setMaxAckMillis;
        private int setMaxDoneMillis;
        private int getSent;
        private int getSuccess;
        private int getTimeout;
        private int getErr;
        private long getSumRespMillis;
        private int getMaxRespMillis;
        
        protected MessageStats() {
            clearStats();
        }
        
        /**
         * Reset statistics to zero
         */
        protected void clearStats() {
            startTimeMillis = System.currentTimeMillis();
            setSent = 0;
            setSuccess = 0;
            setTimeout = 0;
            setErr = 0;
            setSumAckMillis = 0;
            setSumDoneMillis = 0;
            // A maximum of -1 means no sample has been recorded yet; any real elapsed time of zero
            // or more replaces it on the first update.
            setMaxAckMillis = -1;
            setMaxDoneMillis = -1;
            getSent = 0;
            getSuccess = 0;
            getTimeout = 0;
            getErr = 0;
            getSumRespMillis = 0;
            getMaxRespMillis = -1;
        }
        
        /**
         * Update statistics with given message data.
         * 
         * @param cmd IPViscaSentCommand used to store the sent data.  Only
         *      used if cmd is complete.
         */
        protected void update(IPViscaSentCommand cmd) {
            // Commands that are not complete are ignored here, so a command closed before it
            // finished adds nothing to the counts or sums.
            if (cmd.isComplete()) {
                // Commands that need an ack are counted as SET and the rest as GET, the same split
                // logResults uses.
                if (cmd.ackReqd) {
                    ++setSent;
                    if (cmd.result == SendResult.SUCCESS) {
                        ++setSuccess;
                    } else if (cmd.result == SendResult.TIMEOUT) {
                        ++setTimeout;
                    } else {
                        ++setErr;
                    }
                    // If the ack never arrived, ackTimeMillis is still -1, so one unacked SET
                    // lowers the ack sum by 1 and the average drifts slightly low.
                    setSumAckMillis += cmd.ackTimeMillis;
                    if (cmd.ackTimeMillis > setMaxAckMillis) {
                        setMaxAckMillis = cmd.ackTimeMillis;
                    }
                    // Time from ack to completion. Example: ack at 40 ms and complete at 150 ms
                    // after send gives 110 ms. With no ack, -1 makes this one more than the full
                    // time.
                    int doneMillis = cmd.completeTimeMillis - cmd.ackTimeMillis;
                    setSumDoneMillis += doneMillis;
                    if (doneMillis > setMaxDoneMillis) {
                        setMaxDoneMillis = doneMillis;
                    }
                } else {
                    ++getSent;
                    if (cmd.result == SendResult.SUCCESS) {
                        ++getSuccess;
                    } else if (cmd.result == SendResult.TIMEOUT) {
                        ++getTimeout;
                    } else {
                        ++getErr;
                    }
                    // For a GET there is no ack phase, so the whole send-to-complete time is the
                    // response time.
                    getSumRespMillis += cmd.completeTimeMillis;
                    if (cmd.completeTimeMillis > getMaxRespMillis) {
                        getMaxRespMillis = cmd.completeTimeMillis;
                    }
                }
            }
        }
        
        /**
         * Provide statistics string for the interval
         * 
         * @param force if false output statistics only every MSTATS_LOG_TIME_MILLIS,
         *      else if true output them
         * @return statistics message string if (1) time period has expired
         *      or (2) force is true, else null.
         */
        protected String getStatsAndClear(boolean force) {
            // Uses <=, so at exactly 60000 ms nothing is reported yet; force skips the time check
            // completely.
            if (((System.currentTimeMillis() - startTimeMillis) <= MSTATS_LOG_TIME_MILLIS) && !force) {
                return null;
            }
            
            StringBuilder sb = new StringBuilder();
            
            sb.append("MSTAT_SUM").append(SEP);
            // This is the real length of the interval in milliseconds, which can be more than a
            // minute because reporting only happens when a command closes.
            sb.append(System.currentTimeMillis() - startTimeMillis).append(SEP);
            sb.append("SET").append(SEP);
            sb.append("Sent: ").append(setSent).append(SEP);
            sb.append("Gd: ").append(setSuccess).append(SEP);
            sb.append("Tout: ").append(setTimeout).append(SEP);
            sb.append("Err: ").append(setErr).append(SEP);
            // -1 marks "no samples" so a count of zero never causes a division by zero. The long
            // sums are cast back to int after dividing.
            int avgAckMillis = -1;
            int avgDoneMillis = -1;
            if (setSent > 0) {
                avgAckMillis = (int) (setSumAckMillis / setSent);
                avgDoneMillis = (int) (setSumDoneMillis / setSent);
            }
            sb.append("AckAvg: ").append(avgAckMillis).append(SEP);
            sb.append("AckMax: ").append(setMaxAckMillis).append(SEP);
            sb.append("DoneAvg: ").append(avgDoneMillis).append(SEP);
            sb.append("DoneMax: ").append(setMaxDoneMillis).append(SEP);
            sb.append("GET").append(SEP);
            sb.append("Sent: ").append(getSent).append(SEP);
            sb.append("Gd: ").append(getSuccess).append(SEP);
            sb.append("Tout: ").append(getTimeout).append(SEP);
            sb.append("Err: ").append(getErr).append(SEP);
            int avgRespMillis = -1;
            if (getSent > 0) {
                avgRespMillis = (int) (getSumRespMillis / getSent);
            }
            sb.append("RespAvg: ").append(avgRespMillis).append(SEP);
            sb.append("RespMax: ").append(getMaxRespMillis).append(SEP);
            
            
            // Resetting here starts the next interval, so each report covers only the commands
            // closed since the one before.
            clearStats();
            return sb.toString();
        }
        
    }
    
    /**
     * State of the send
     */
    private enum SendResult {
        INPROGRESS,
        SUCCESS,
        TIMEOUT,
        NOCMD,
        SEND_ERR,
        CAM_ERR,
        CAM_SEQ_ERR,
        RX_ERR
    }
    
    /**
     * Tab separator so MSTAT lines split cleanly into columns.
     */
    private static String SEP = "\t";
    
    private IGenericCameraLogger log;
    private String oid;
    private int seqNum;
    private boolean ackReqd;
    /**
     * -1 means no target was set; getTarget reports it as "not a move".
     */
    private int targetVal = -1;
    private boolean poll;
    private GenericCameraParamChangeRequest req;

    private boolean waitingForAck;
    /**
     * Stays -1 until sent() is called; elapsed times worked out before that become the whole
     * current epoch time cast to int.
     */
    private long sendTimeStamp = -1;
    private int ackTimeMillis = -1;
    private int completeTimeMillis = -1;
    private SendResult result = SendResult.INPROGRESS;
    private boolean timeOut = false;
    private boolean complete = false;
    private boolean resent = false;

    
    /**
     * IPVisca lookup of a command as it is sent and processed.
     * 
     * @param seqNum sequence number of the message
     * @param oid of command sent
     * @param ackReqd whether the command requires an ack before a
     *      completion message
     * @param poll true means the message was sent as a poll
     * @param req GenericCameraParamChangeRequest associated with the
     *      command
     * @param log logger to send message stats and error messages
     */
    protected IPViscaSentCommand(
            int seqNum,
            String oid,
            boolean ackReqd,
            boolean poll,
            GenericCameraParamChangeRequest req,
            IGenericCameraLogger log) {
        this.oid = oid;
        this.seqNum = seqNum;
        this.ackReqd = ackReqd;
        // Only commands that need an ack start out waiting for one; setComplete clears this flag
        // for every result.
        this.waitingForAck = ackReqd;
        this.poll = poll;
        this.req = req;
        this.log = log;
    }
    
    /**
     * Provide OID command for this sent command
     * 
     * @return OID of command
     */
    protected String getOid() {
        return this.oid;
    }
    
    /**
     * Provide IPVisca sequence number of command sent
     * 
     * @return seq num
     */
    protected int getSeqNum() {
        return this.seqNum;
    }
    
    /**
     * Set target value of the command.  Required if the
     * poller is targeting movement
     * 
     * @param target target value
     */
    protected void setTarget(int target) {
        this.targetVal = target;
    }
    
    /**
     * Provide the target value of this move.
     * 
     * @return target value, or -1 if this isn't a move.
     */
    protected int getTarget() {
        return this.targetVal;
    }
    
    /**
     * provide GenericCameraParamChangeRequest associated with this
     * send command
     * 
     * @return associated request
     */
    protected GenericCameraParamChangeRequest getRequest() {
        return this.req;
    }
    
    /**
     * Return true if waiting for an ack from the camera
     * 
     * @return true if waiting for ack
     */
    protected boolean isWaitingForAck() {
        return this.waitingForAck;
    }
    
    /**
     * Provide whether this command requires an Ack from the camera
     *
     * @return true if an Ack for this command is required
     */
    protected boolean isAckRequired() {
        return this.ackReqd;
    }
    
    /**
     * Return whether this command already is acknowledged
     *
     * @return true if an Ack is required and is no longer awaited
     */
    protected boolean isAckReceived() {
        if (this.ackReqd && !this.waitingForAck) {
            return true;
        }
        return false;
    }
    
    /**
     * Return whether the command has completed
     * 
     * @return true if complete
     */
    protected boolean isComplete() {
        return this.complete;
    }
    
    /**
     * Return if the command was generated locally to poll 
     * the progress of a command
     * 
     * @return true if it was a poll command
     */
    protected boolean isPoll() {
        return this.poll;
    }
    
    /**
     * Return whether command was resent after a timeout.
     * 
     * @return true if resent
     */
    protected boolean isResent() {
        return this.resent;
    }
    
    /**
     * Track time of send of command to camera to calculate 
     * response time.
     */
    protected void sent() {
        this.sendTimeStamp = System.currentTimeMillis();
    }
    
    /**
     * Track elapsed time from send to ack receipt and set state
     * that ack has been received.
     */
    protected void ackReceived() {
        // Needs sent() to have run first. The difference is cast to int, which holds elapsed times
        // of up to about 24 days.
        this.ackTimeMillis = (int)(System.currentTimeMillis() - this.sendTimeStamp);
        this.waitingForAck = false;
    }
    
    /**
     * Log error message received from camera and update state
     * to command processing complete with general camera error.
     * 
     * @param errMsg error message to send to logs
     */
    protected void errReceived(String errMsg) {
        String localErrMsg = errMsg;
        if (this.oid.equals("ptzjoystick.pos.zoom")) {
            // This text is added for the zoom joystick OID only, so its log lines carry an extra
            // reference.
            localErrMsg += " (Pivot see CAM-277)";
        }
        logMessageError(localErrMsg);
        setComplete(SendResult.CAM_ERR);
    }
    
    /**
     * Process receipt of completion message for command and record
     * result.
     */
    protected void completeReceived() {
        setComplete(SendResult.SUCCESS);
    }
    
    /**
     * Log a message regarding an error sending the message (this
     * command) and mark command as complete with state of send
     * error.
     * 
     * @param errMsg error message to send to logs
     */
    protected void sendError(String errMsg) {
        logMessageError(errMsg);
        setComplete(SendResult.SEND_ERR);
    }
    
    /**
     * Log a message regarding an error in sequence number 
     * received from camera completion message and mark command
     * as complete with state of cam err.
     * 
     * @param errMsg error message to send to logs
     */
    protected void seqError(String errMsg) {
        logMessageError(errMsg);
        setComplete(SendResult.CAM_SEQ_ERR);
    }
    
    /**
     * Log a message regarding an error receiving this message from
     * the camera and mark command as complete with state of rx err.
     * 
     * @param errMsg error message to send to logs
     */
    protected void rxError(String errMsg) {
        logMessageError(errMsg);
        setComplete(SendResult.RX_ERR);
    }
    
    /**
     * If not resending this command, log a message that this
     * message has timed out and discard and mark state complete
     * with state of timeout error.
     * <p>
     * If resending this command, log that (and it has timed out)
     * and mark the resend flag that indicates resend has occurred.
     */
    protected void timeout(boolean resending) {     
        // When resending, the command stays incomplete and keeps its original send timestamp, so a
        // later timeout also counts time spent before the resend.
        if (resending) {
            logMessageError("Timeout declared after " + (System.currentTimeMillis() - this.sendTimeStamp) + " resending message with same sequence number.");
            this.resent = true;
        } else {
            logMessageError("Timeout declared after " + (System.currentTimeMillis() - this.sendTimeStamp) + " discarding message.");
            // timeOut is set before setComplete so the log line written by logResults shows TO.
            this.timeOut = true;
            setComplete(SendResult.TIMEOUT);
        }
    }
    
    /**
     * Log the fact that this command was resent and timed out
     * again.  Update the internal state to indicate this has
     * occurred and complete the command.
     */
    protected void resendTimeout() {     
        logMessageError("Timeout declared for resent message after " + (System.currentTimeMillis() - this.sendTimeStamp) + " discarding message.");
        this.timeOut = true;
        setComplete(SendResult.TIMEOUT);
    }

    /**
     * Common processing to indicate command has been completed for
     * any reason.  Log message stats to logs and mark command
     * complete with final timing.
     * 
     * @param result of send and processing.
     */
    private void setComplete(SendResult result) {
        this.result = result;
        // Elapsed time from send to this result, whatever the result is. It is also the value the
        // GET response statistics use.
        this.completeTimeMillis = (int)(System.currentTimeMillis() - this.sendTimeStamp);
        this.complete = true;
        // A command that completed, for example with an error, before its ack arrived no longer
        // counts as waiting, but isAckReceived will then return true.
        this.waitingForAck = false;
        logResults();
    }
    
    /**
     * Final cleanup actions before the command is discarded.
     * 
     * @param mstats MessageStats instance that is processing
     * all commands for the Camera
     */
    protected void close(MessageStats mstats) {
        // For a command closed before any result, the result is still logged with INPROGRESS and
        // the time so far. The statistics update that follows skips it.
        if (!this.complete) {
            if (this.completeTimeMillis < 0) {
                this.completeTimeMillis = (int)(System.currentTimeMillis() - this.sendTimeStamp);
            }
            logResults();
        }
        // Statistics are updated and may be reported every time a command is closed, whether or
        // not it completed.
        mstats.update(this);
        String mdata = mstats.getStatsAndClear(false);
        if (mdata != null) {
            log.info(mdata);
        }
    }
    
    /**
     * Log results of command process to logs.
     */
    private void logResults() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("MSTAT").append(SEP);
        sb.append(this.seqNum).append(SEP);
        sb.append(this.oid).append(SEP);
        sb.append(this.ackReqd ? "SET" : "GET").append(SEP);
        sb.append(result).append(SEP);
        sb.append(this.timeOut ? "TO" : "GD").append(SEP);
        sb.append(this.ackTimeMillis).append(SEP);
        sb.append(this.completeTimeMillis).append(SEP);
        
        // Successful commands are logged at debug level; every other result goes to info so
        // failures show up by default.
        if (this.result == SendResult.SUCCESS) {
            log.debug(sb.toString());
        } else {
            log.info(sb.toString());
        }
    }

    /**
     * Log an error message to the log prepended with details
     * of this message.
     * 
     * @param errMsg log message
     */
    private void logMessageError(String errMsg) {
        log.warn("Failed to send message " + this.seqNum + " with OID " + this.oid + ": " + errMsg);
    }

    
    /**
     * Generate a message for logging based on a received completion message
     * on a seq number with no command waiting.
     * 
     * @param seqNum sequence number
     * @param msg message to display in logs
     * @return message string
     */
    protected static String logUnexpected(int seqNum, String msg) {
        StringBuilder sb = new StringBuilder();
        
        // Uses the same tab-separated layout as MSTAT lines, with N/A in place of OID and SET/GET
        // because no command matches this sequence number.
        sb.append("MSTATERR").append(SEP);
        sb.append(seqNum).append(SEP);
        sb.append("N/A").append(SEP);
        sb.append("N/A").append(SEP);
        sb.append(SendResult.NOCMD).append(SEP);
        sb.append(msg).append(SEP);
        
        return sb.toString();
    }
}
