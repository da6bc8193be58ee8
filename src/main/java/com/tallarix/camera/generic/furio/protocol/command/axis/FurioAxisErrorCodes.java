package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.protocol.command.FurioErrorCodes;

/**
 * Axis-specific error codes for FURIO commands, in response messages.
 *
 */
public class FurioAxisErrorCodes extends FurioErrorCodes {

  // TOKENS that mean failed axis-related commands or actions:
  /** Token returned or set when the axis received isn't valid */
  public static final String ERR_AXIS_NOTAXIS = "NOTAXIS";

  /** Token returned or set when no axis argument is received where one is required */
  public static final String ERR_AXIS_NOAXISARG = "NOAXISARG";

  /** Token returned or set when no arg is received when one was required */
  public static final String ERR_AXIS_NOARG = "NOARG";

  /** Token returned when the axis is stopped by an emergency stop */
  public static final String ERR_AXIS_ESTOP = "ESTOP";

  /** Token returned when trying to move a disabled axis */
  public static final String ERR_AXIS_DISABLED = "ENABLE=DISABLED";

  /** Token returned when no damping argument is present. */
  public static final String ERR_AXIS_NODAMPINGARG = "NODAMPINGARG";

  /** Token returned when the damping argument is invalid or out of range. */
  public static final String ERR_AXIS_BADDAMPINGARG = "BADDAMPINGARG";

  /** Token returned when the dynamic ratio argument is not present. */
  public static final String ERR_AXIS_NODYNAMICRATIOARG = "NODYNAMICRATIOARG";

  /** Token returned when the dynamic ratio argument is invalid. */
  public static final String ERR_AXIS_BADDYNAMICRATIOARG = "BADDYNAMICRATIOARG";

  /** Token returned when a limit excludes the home position. */
  public static final String ERR_AXIS_LIMITEXCLUDESHOME = "LIMITEXCLUDESHOME";

  /** Token returned when an axis sent is not a master, and was expected to be. */
  public static final String ERR_AXIS_NOTMASTER = "NOTMASTER";

  /** Token returned when an operation relies on something that hasn't been initialized yet. */
  public static final String ERR_AXIS_NOTINIT = "NOTINIT";

  /** Token returned when a bad ratio argument was passed in the SET RATIO command */
  public static final String ERR_AXIS_BADRATIOARG = "BADRATIOARG";

  /** Token returned when no ratio argument was passed in the SET RATIO command */
  public static final String ERR_AXIS_NORATIOARG = "NORATIOARG";

  /** Token returned when a bad set of values/limits was passed. */
  public static final String ERR_AXIS_BADVALUEARG = "BADVALUEARG";

  /** Token returned when an incomplete set of values/limits was passed. */
  public static final String ERR_AXIS_NOVALUEARG = "NOVALUEARG";

  /** Token returned when a command caused an unexpected result. */
  public static final String ERR_AXIS_UNEXPECTED = "UNEXPECTED";

  /** Token returned when the requested resource is already in use. */
  public static final String ERR_AXIS_INUSE = "INUSE";
}
