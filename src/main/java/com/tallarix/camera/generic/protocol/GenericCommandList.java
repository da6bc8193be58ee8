/*
 * Collects the string OIDs that name camera commands, plus the keys used to read the user name and
 * password from configuration. It holds constants only.
 */
package com.tallarix.camera.generic.protocol;

public class GenericCommandList {

  /**
   * All command OIDs sit under the cmds. prefix.
   */
  public static final String OID_CMD_STORE = "cmds.store";
  public static final String OID_CMD_CUT = "cmds.cut";
  public static final String OID_CMD_RUN = "cmds.run";
  public static final String OID_CMD_EDIT = "cmds.edit";
  public static final String OID_CMD_DELETE = "cmds.delete";
  public static final String OID_CMD_ERASE_SHOTS = "cmds.erase.shots";
  public static final String OID_CMD_RESTORE_SHOTS = "cmds.restore.shots";
  public static final String OID_CMD_ERASE_BANK = "cmds.erase.bank";
  public static final String OID_CMD_ERASE_CAMERA = "cmds.erase.camera";
  public static final String OID_CMD_ADD_BANK = "cmds.add.bank";
  public static final String OID_CMD_REBUILD_BANKS = "cmds.rebuild.banks";
  public static final String OID_CMD_IMPORT_CAMERA_DATA = "cmds.import.camera.data";
  public static final String OID_CMD_HALT = "cmds.halt";
  public static final String OID_CMD_CLONE = "cmds.clone";
  public static final String OID_CMD_UPDATE = "cmds.update";
  public static final String OID_CMD_RUN_EXTID = "cmds.runExtId";
  public static final String OID_CMD_CUT_EXTID = "cmds.cutExtId";
  
  /**
   * Unlike the others, this constant has no OID_ prefix in its name, though its value is still
   * under cmds.
   */
  public static final String CMD_UPDATE_AUTH = "cmds.updateAuth";
  
  //These are the keys that store configuration values
  public static final String KEY_CONFIG_USERNAME = "username";
  public static final String KEY_CONFIG_PASSWORD = "password";
  
}
