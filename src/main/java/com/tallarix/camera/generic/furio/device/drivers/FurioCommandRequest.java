package com.tallarix.camera.generic.furio.device.drivers;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

/**
* Instances encapsulate a command to be sent to the camera.
* 
* Commands can be marked as "updateable", meaning a newer request for the same command
* can replace the previous one while the previous one is still queued.
*
* Message stats are also handled and reported via an optional MessageStats instance
* passed in the constructor.
*
*/
public class FurioCommandRequest {

  /**
   * Only SUCCESS and TIMEOUT get their own stats counters; every other result is counted as an
   * error.
   */
  private static enum CommandResult {
    NA, QUEUED, INPROGRESS, SUCCESS, TIMEOUT, ERROR, COMMS_ERROR, ABORT, DISCONNECT
  }
  
  /**
   * Simple helper class to record at regular intervals - and log - stats for commands in the queue.
   */
  protected static class MessageStats {
    // MSTATS: summarise message stats after this fixed log time has elapsed
    private static final int MSTATS_LOG_TIME_MILLIS = 60000;
    
    private static String SEP = "\t";
    
    private long startTimeMillis;
    private long stopTimeMillis;
    
    private int msgCount;
    private int msgSuccess;
    private int msgTimeout;
    private int msgErr;
    private long   sumQueueMillis;
    private int maxQueueMillis;
    /**
     * This sum is an int while the queue sum is a long, so a very large total of done times in one
     * window could overflow.
     */
    private int    sumDoneMillis;
    private int maxDoneMillis;
    private int totUpdates;
    private IGenericCameraLogger log;
    
    protected MessageStats(IGenericCameraLogger log) {
      this.log = log;
      clearStats();
    }
    
    protected void clearStats() {
      startTimeMillis = System.currentTimeMillis();
      stopTimeMillis = startTimeMillis + MSTATS_LOG_TIME_MILLIS; 
      msgCount = 0;
      msgSuccess = 0;
      msgTimeout = 0;
      msgErr = 0;
      sumQueueMillis = 0;
      maxQueueMillis = 0;
      sumDoneMillis = 0;
      maxDoneMillis = 0;
      totUpdates = 0;
    }
    
    /** 
     * Update with a completed command 
     */
    protected void update(FurioCommandRequest req) {
      msgCount++;
      CommandResult result = req.getResult();
      if(result == CommandResult.SUCCESS) {
        msgSuccess ++;
      }
      else if(result == CommandResult.TIMEOUT) {
        msgTimeout ++;
      }
      else {
        msgErr ++;
      }
      
      // If a request was never sent, sendMillis is -1 and both times are reported as zero.
      int queueMillis = req.getQueueMillis();
      if(queueMillis > maxQueueMillis) { maxQueueMillis = queueMillis; }
      sumQueueMillis += queueMillis;
      
      int doneMillis = req.getDoneMillis();
      if(doneMillis > maxDoneMillis) { maxDoneMillis = doneMillis; }
      sumDoneMillis += doneMillis;
      
      totUpdates += req.getUpdatedCount();
    }
    
    protected boolean readyToLog(long nowTime) {
      if(nowTime >= stopTimeMillis) {
        return true;
      }
      else {
        return false;
      }
    }
    
    protected void logStatsAndClear() {
      StringBuilder sb = new StringBuilder();
      
      sb.append("CMDSTAT_SUM").append(SEP);
      sb.append(System.currentTimeMillis() - startTimeMillis).append(SEP);
      sb.append("Sent: ").append(msgCount).append(SEP);
      sb.append("Gd: ").append(msgSuccess).append(SEP);
      sb.append("Tout: ").append(msgTimeout).append(SEP);
      sb.append("Err: ").append(msgErr).append(SEP);
      
      // -1 in the log means no messages were counted in this window, which avoids dividing by
      // zero.
      int avgQueueMillis = -1;
      int avgDoneMillis = -1;
      if(msgCount > 0) {
        avgQueueMillis = (int)(sumQueueMillis / msgCount);
        avgDoneMillis = (int)(sumDoneMillis / msgCount);
      }
      sb.append("QueueAvg: ").append(avgQueueMillis).append(SEP);
      sb.append("QueueMax: ").append(maxQueueMillis).append(SEP);      
      sb.append("DoneAvg: ").append(avgDoneMillis).append(SEP);
      sb.append("DoneMax: ").append(maxDoneMillis).append(SEP);
      
      sb.append("TotUpdates: ").append(totUpdates).append(SEP);
      
      // Stats are cleared before logging and the text is already built, so the next window starts
      // at the current time.
      clearStats();
      log.debug(sb.toString());
    }
    
  }
  
  private FurioCommand command;
  private CommandResult result = CommandResult.NA;
  private long queueMillis = -1;
  private long sendMillis = -1;
  private long doneMillis = -1;
  private MessageStats mstats;
  private int updateCount = 0;
  private boolean isPoll = false;  // true if poll, false if user set
  private boolean isUpdateAllowed = false;
  
  /**
   * mstats may be null, and then no stats are collected.
   */
  public FurioCommandRequest(FurioCommand command, boolean isPoll, boolean isUpdateAllowed, MessageStats mstats) {
    this.command = command;
    this.isPoll = isPoll;
    this.isUpdateAllowed = isUpdateAllowed;
    this.mstats = mstats;
  }

  public FurioCommand getCommand() {
    return command;
  }
  
  /**
   * return command request in format sent to camera
   * @return String of command request
   */
  public String getCommandWireRepresentation() {
    StringBuilder sb = new StringBuilder();
    return this.command.appendWireRepresentation(sb).toString();
  }
  
  public boolean isUpdateAllowed() {
    return isUpdateAllowed;
  }
  
  public void setUpdateAllowed(boolean isAllowed) {
    this.isUpdateAllowed = isAllowed;
  }
  
  /**
   * Both requests must allow updates; the command decides whether the new command matches this
   * one.
   */
  public boolean canUpdateWith(FurioCommandRequest newCommandRequest) {
    boolean canUpdate = false;
    
    if (this.isUpdateAllowed && newCommandRequest.isUpdateAllowed()) {
      
      // check if can update this command request with new request
      if (this.command.canUpdateWith(newCommandRequest.getCommand())) {
        canUpdate = true;
      }
    }
    
    return canUpdate;
  }
  
  /**
   * The whole command is replaced, not merged. Queue and send times stay the same, and updateCount
   * records how many replacements were made.
   */
  public void updateFrom(FurioCommandRequest newCommandRequest) {
      this.command = newCommandRequest.getCommand();  // old command request replaced by updated command
      updateCount ++;
  }
  
  public boolean isComplete() {
      return this.command.isComplete();
  }

  public void setQueued() {
    queueMillis = System.currentTimeMillis();
    result = CommandResult.QUEUED;
  }

  public void setSent() {
    sendMillis = System.currentTimeMillis();
    result = CommandResult.INPROGRESS;
  }

  public void setComplete(boolean success) {
    if(success) {
      result = CommandResult.SUCCESS;
    }  else {
      result = CommandResult.ERROR;
    }
    setDone();
  }
  
  /**
   * The error code is set on the current command, which may have been replaced by an update.
   */
  public void setTimeout() {
    this.command.setErrorCode("COMMSTIMEOUT");
    result = CommandResult.TIMEOUT;
    setDone();
  }
  
  public void setCommsError() {
    this.command.setErrorCode("COMMSDISCONNECT");
    result = CommandResult.COMMS_ERROR;
    setDone();
  }
  
  public void setAborted() {
    this.command.setErrorCode("COMMSABORT");
    result = CommandResult.ABORT;
    setDone();
  }

  /** 
   * Command request is considered complete and is reported on via MessageStats 
   * instance (if supplied).
   * */
  private void setDone() {
    doneMillis = System.currentTimeMillis();
    if(mstats != null) {
      mstats.update(this);
      if(mstats.readyToLog(doneMillis)) {
        mstats.logStatsAndClear();
      }
    }
  }
  
  /**
   * Example: queued at 1000 and sent at 1250 gives 250 ms. The long difference is cast to int.
   */
  public int getQueueMillis() {
    if(sendMillis < 0) {
      return 0;
    }
    return (int)(sendMillis - queueMillis);
  }

  /**
   * Measured from send, not queue; done at 1400 after sending at 1250 gives 150 ms.
   */
  public int getDoneMillis() {
    if(sendMillis < 0) {
      return 0;
    }
    return (int)(doneMillis - sendMillis);
  }
  
  public int getUpdatedCount() {
    return updateCount;
  }
  
  public CommandResult getResult() {
    return result;
  }
  
  public boolean isPoll() { 
    return isPoll;
  }
}
