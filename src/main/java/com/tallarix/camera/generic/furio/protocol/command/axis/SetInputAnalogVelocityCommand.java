/*
 * Represents SET INPUT ANALOGVELOCITY, an axis command carrying an optional model token, an
 * initial value, and a minimum and maximum introduced by the MM marker. Received arguments are
 * read by position after the axis at index 0, and the model is recognised only when the list is
 * long enough to hold it. Parsed values are checked for presence and for min ≤ init ≤ max.
 * appendWireRepresentationArgs writes them back in the same order and omits the model when it is
 * null.
 */
package com.tallarix.camera.generic.furio.protocol.command.axis;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

/**
 * <b>SET INPUT ANALOGVELOCITY</b> command of the FURIO protocol.
 * <br>
 * SET INPUT ANALOGVELOCITY &lt;axis&gt; [model] &lt;initvalue&gt; MM &lt;minimum&gt; &lt;maximum&gt;
 *
 */
public class SetInputAnalogVelocityCommand extends AxisCommand {
  /** The single-word TOKEN for this command */
  public static final String CMD_NAME = "SET INPUT ANALOGVELOCITY";

  /** The single-word TOKEN signifying the compressed form of this command */
  public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

  /** Marker that precedes the minimum and maximum values */
  private static final String MINMAX = "MM";

  /** needed length for a complete list of arguments including the model */
  private static final int LENGTH_WITH_MODEL = 6;

  /** needed length for a complete list of arguments without the model */
  private static final int LENGTH_WITHOUT_MODEL = LENGTH_WITH_MODEL - 1;

  /**
   * Integer.MIN_VALUE marks a value that was never parsed, so an actual MIN_VALUE argument cannot
   * be told apart from a missing one.
   */
  private static final int INVALID_VALUE = Integer.MIN_VALUE;

  private String model = null;

  private int initValue = INVALID_VALUE;

  private int minValue = INVALID_VALUE;

  private int maxValue = INVALID_VALUE;

  /**
   * Constructor for creating an instance of a SET INPUT ANALOGVELOCITY command object for sending to the server.
   * @param axis The name of an axis to apply changes to.
   * @param model The optional model (may be null)
   * @param initVel The initial value
   * @param minVel The minimum value to set
   * @param maxVel The maximum value to set
   */
  public SetInputAnalogVelocityCommand(
          String axis,
          String model,
          int initVel,
          int minVel,
          int maxVel) {
    // Locally built requests get no ordering or presence check, and the values are serialised as
    // given.
    super(axis);
    this.model = model;
    initValue = initVel;
    minValue = minVel;
    maxValue = maxVel;
  }

  /**
   * Constructor for creating an instance of a SET INPUT ANALOGVELOCITY command object received from the server.
   * @param session The session from which this request was received, possibly for session context
   * @param args The arguments passed with this command (as a list of strings)
   */
  public SetInputAnalogVelocityCommand(FurioSession session, String[] args) {
    super(session, args);

    // values start after the axis argument
    int index = 1;

    // Fewer than five arguments cannot hold axis, init, MM, min and max, so parsing stops and no
    // value field is set.
    if (args.length < LENGTH_WITHOUT_MODEL) {
      if (!isErrorCodeSet()) { // if not already set by parsing base class parts above
        setErrorCode(FurioAxisErrorCodes.ERR_AXIS_NOVALUEARG);
      }
    }
    else {
      // Six or more arguments are read as axis, model, init, MM, min, max, and exactly five as
      // axis, init, MM, min, max. Anything beyond the sixth is ignored.
      if (args.length >= LENGTH_WITH_MODEL) {
        // optional model argument
        model = FurioParsingTools.convertCommandPartFromWire(args[index++]);
      }
      initValue = FurioParsingTools.intFromWire(args[index++], INVALID_VALUE);

      String minmax = FurioParsingTools.convertCommandPartFromWire(args[index++]);
      // If the marker is not MM, min and max keep the sentinel and the next check reports
      // BADVALUEARG.
      if (minmax.equals(MINMAX)) {
        minValue = FurioParsingTools.intFromWire(args[index++], INVALID_VALUE);
        maxValue = FurioParsingTools.intFromWire(args[index++], INVALID_VALUE);
      }
      if ( (initValue == INVALID_VALUE) || (maxValue == INVALID_VALUE) || (minValue == INVALID_VALUE)) {
        setErrorCode(FurioAxisErrorCodes.ERR_AXIS_BADVALUEARG);
      }
      // Example: min 0, init 50, max 100 passes, while min 60 with init 50 fails. Both checks can
      // fire on the same input, and they set the same code.
      if ((minValue > initValue) || (initValue > maxValue)) {
        setErrorCode(FurioAxisErrorCodes.ERR_AXIS_BADVALUEARG);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand#getCommandName()
   */
  @Override
  public String getCommandName() {
    return CMD_NAME;
  }

  /* (non-Javadoc)
   * @see com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand#getCommandNameCompressed()
   */
  @Override
  public String getCommandNameCompressed() {
    return CMD_NAME_COMPRESSED;
  }

  /* (non-Javadoc)
   * @see com.tallarix.camera.generic.furio.protocol.command.axis.AxisCommand#appendWireRepresentationArgs(java.lang.StringBuilder)
   */
  @Override
  protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
    sb = super.appendWireRepresentationArgs(sb);
    // A null model is skipped entirely, which gives the five-argument layout that the parser reads
    // back without a model.
    if (model != null) {
      sb.append(" ").append(model);
    }
    sb.append(" ").append(Integer.toString(initValue));
    sb.append(" ").append(MINMAX);
    sb.append(" ").append(Integer.toString(minValue));
    sb.append(" ").append(Integer.toString(maxValue));
    return sb;
  }

  /**
   * Get the initial value.
   * @return the initial value
   */
  public int getInitValue() {
    return initValue;
  }

  /**
   * Get the minimum value.
   * @return the minimum value
   */
  public int getMinValue() {
    return minValue;
  }

  /**
   * Get the maximum value.
   * @return the maximum value
   */
  public int getMaxValue() {
    return maxValue;
  }

  /**
   * Get the optional model.
   * @return The model, or NULL if not specified.
   */
  public String getModel() {
    return model;
  }


}
