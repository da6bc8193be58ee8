package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

/**
 * <p>FURIO "PRESET GOTO" command.
 * 
 * <pre>{@code
 *%PRESET GOTO <id> [<duration>]\r\n
 *}</pre>
 * 
 * <p>The optional duration is only sent when a duration greater than 0 was given.
 */
public class PresetGotoCommand extends PresetRecallCommand {

	/**
	 * This command's name
	 */
	public static final String CMD_NAME = "PRESET GOTO";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

	/** The index of the optional duration argument, after the preset Id. */
	private static final int DURATION_INDEX = 1;
	
	// Duration of the move.
	private boolean hasDuration = false;
	/**
	 * hasDuration, not duration, decides whether a duration is sent, because 0 also means "none".
	 */
	private float duration = 0;
	
	public PresetGotoCommand(int presetId, float duration) {
		super (presetId);
		// Zero, negative and NaN durations all fail this test, so no duration is sent for them.
		if (duration > 0) {
			this.duration = duration;
			hasDuration = true;
		}
	}

	/**
	 * The optional duration follows the preset Id; with none, getDuration() returns null.
	 */
	public PresetGotoCommand(FurioSession session, String[] rawArgs) {
		super(session, rawArgs);
		if (rawArgs.length > DURATION_INDEX) {
			duration = FurioParsingTools.floatFromWire(rawArgs[DURATION_INDEX], 0);
			hasDuration = duration > 0;
		}
	}
	
	
	/*****************
	 * Command Overrides
	 ******************/

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME_COMPRESSED;
	}

	@Override
	protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
		sb = super.appendWireRepresentationArgs(sb);
		if (hasDuration) {
			// The preset Id is written by the parent first, so the duration always follows it on
			// the wire.
			sb.append(" ").append(FurioParsingTools.durationToString(duration));
		}
		return sb;
	}

	
	/**
	 * @return duration specified for the move, or null if no duration was specified.
	 */
	public Float getDuration() {
		Float d = null;
		if (hasDuration) {
			d = Float.valueOf(duration);
		}
		return d;
	}

}
