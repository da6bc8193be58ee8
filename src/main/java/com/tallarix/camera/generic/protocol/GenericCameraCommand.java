/*
 * Carries one OID and an optional value, with flags marking whether it is a command and whether it
 * has been rejected. Only the reject flag can change after construction.
 */
package com.tallarix.camera.generic.protocol;

/**
 * Data object for a command or attribute change to be sent to the camera. 
 */
public class GenericCameraCommand {

  private String oidStr;
  private Object value;
  private boolean isCmd;
  private boolean reject;
  
  public GenericCameraCommand (String oid) {
    this (oid, null, false);
  }
  
  public GenericCameraCommand (String oid, Object value) {
    // A null value makes this a plain attribute change rather than a command, the same as the
    // one-argument form.
    this (oid, value, value != null); //Command has to have value
  }
  
  public GenericCameraCommand (String oid, Object value, boolean isCmd) {
    this(oid, value, isCmd, false);
  }
  
  public GenericCameraCommand (String oid, Object value, boolean isCmd, boolean reject) {
    this.oidStr = oid;
    this.value = value;
    this.isCmd = isCmd;
    this.reject = reject;
  }
  
  public String getOidString() {
    return oidStr;
  }

  public boolean isCommand() {
    return isCmd;
  }
  
  public Object getValue() {
    return value;
  }
  
  public void setReject(boolean reject) {
    this.reject = reject;
  }
  
  public boolean isReject() {
    return reject;
  }
  
  
}
