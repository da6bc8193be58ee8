package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>FURIO PRESET INFO command.<p>
 * 
 * <p>The information on the Preset itself is kept in a {@link PresetInfoData}, and
 * the information of each axis is kept in {@code axisMap}, which is filled as the
 * response to the command is parsed.
 * 
 * <p>Wire representation:
 * 
 * <pre>{@code %PRESET INFO <id>\r\n
 *:TYPE INFO
 *:PRESETID 3
 *:CATEGORY 0
 *:CAPTION Wide Shot | Focus\:441.02, Hor [MC]\:26.47, Vert [MC]\:2.16, Iris\:1.408
 *:EXTERNALID 114
 *:DURATION 8.315
 *:LOCKED True
 *:AXIS ZOOM
 *:MOTORPOSITION 563
 *:ACCELERATION 4372
 *:DECELERATION 4371
 *:AXIS FOCUS
 *:MOTORPOSITION 54
 *:ACCELERATION 4372
 *:DECELERATION 4371
 *!OK 3
}</pre>
 */
public class PresetInfoCommand extends FurioCommand {

	// Token ID for this command
	public static final String CMD_NAME = "PRESET INFO";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	// Indices of command arguments contained in the command's String[] data
	// NOTE:  NOT simply the arg's position in the command string
	private static final int PRESET_ID_INDEX = 0;
	
	// Preset ID passed in the command
	private int presetId = -1;
	
	/**
	 * {@link PresetInfoData} containing the data returned in the {@link InfoRecord} 
	 * identifying the data for the Preset.
	 * 
	 * @see PresetInfoData
	 */
	private PresetInfoData infoData;

	
	// Map of axis data read from the command's answer.
	// NOTE map's keys are Furio axis tags.
	private Map<String, PresetAxisData> axisMap = new HashMap<String, PresetAxisData>();
	
	/**
	 * <p>Constructor for creating "caller side" version of this command.
	 * 
	 * @param presetId ID of Preset whose information is requested
	 */
	public PresetInfoCommand(int presetId) {
		// No check is made here; an invalid Id is still sent, but getPresetId() returns null for
		// it.
		super (null, null);
		this.presetId = presetId;
	}

	/**
	 * <p>Constructor for creating "receiver side" version of this command.
	 * 
	 * <p>If no valid Preset Id is provided, an error code is set.
	 * 
	 * @param session The FURIO session the responses to which need to be handled.
	 * @param rawArgs {@code String[]} containing the arguments for the command, with the
	 *            command strings already removed.
	 */
	public PresetInfoCommand(FurioSession session, String[] rawArgs) {
		super(session, rawArgs);
		
		// there must be an arg for the Preset ID
		if (rawArgs != null && rawArgs.length > 0) {
			// A null rawArgs is passed to super before this check, so the null guard here only
			// covers this block.
			presetId = FurioParsingTools.presetIdFromWire(rawArgs[PRESET_ID_INDEX]);
			if (!FurioParsingTools.isValidPresetId(presetId)){
				setErrorCode(FurioPresetErrorCodes.ERR_PRESET_BADPRESETIDARG);
			} else {
				// Put this data item in the record's KEY, for standard scheme for determining 
				// if a command got its expected response record.
				setContext(Integer.toString(presetId));
			}
		} else {
			setErrorCode(FurioPresetErrorCodes.ERR_PRESET_NOPRESETIDARG);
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
		sb.append(" ").append(Integer.toString(presetId));
		return sb;
	}
	
	
	/*****************
	 * 
	 * Getters
	 * 
	 ******************/
	
	/**
	 * Returns ID of Preset whose Furio data is retrieved.
	 * 
	 * @return null if the Preset Id is not a valid Id.
	 */
	public Integer getPresetId() {		
		// Check for case where we should return null.
		if (!FurioParsingTools.isValidPresetId(presetId)) {
			return null;
		}
				
		return presetId;
	}

	/**
	 * @return map of {@link PresetAxisData} for all axes included for the Preset
	 * whose data is being retrieved, with the key being the axis tag, and value
	 * the {@link PresetAxisData} retrieved.
	 */
	public Map<String, PresetAxisData> getAxisMap () {
		// The live map is returned, and it fills as records arrive; its contents are complete only
		// after the response ends.
		return axisMap;
	}

	/**
	 * @return {@link PresetInfoData} object containing the data returned in the {@link InfoRecord} 
	 * identifying the data for the Preset.
	 * 
	 * @see PresetInfoData
	 */
	public PresetInfoData getPresetInfo() {
		return infoData;
	}
	

	/*****************
	 * InfoRecord Processor
	 * 
	 * PRESET INFO returns one {@link InfoRecord} defining the Preset, optionally followed
	 * by one or more AXIS info records defining each of the Preset's axes.
	 ******************/
	
	@Override
	public boolean infoRecordReceived(InfoRecord infoRecord) throws IllegalArgumentException {

		// Any record holding an AXIS value is read as axis data; every other INFO record is taken
		// as the preset's own data.
		if (infoRecord.hasValue("AXIS")) {
			PresetAxisData axisData = new PresetAxisData(infoRecord);
			// If axis data is invalid, command is invalid
			if (!axisData.isValid()) {
				throw new IllegalArgumentException(
						"Invalid AXIS data when parsing INFO record for PRESET INFO command response");
			}
			
			String axisTag = axisData.getAxisTag();
			
			// A repeated axis tag replaces the earlier entry, so only the last record for each
			// axis is kept.
			axisMap.put(axisTag, axisData);
			
		} else {
			PresetInfoData presetData = new PresetInfoData(infoRecord);
			// Get the non-axis data for the Preset.  There should only be one record for the
			// non-axis data for the Preset
			if (!presetData.isValid()) {
				throw new IllegalArgumentException(
						"Invalid preset Id when parsing INFO Record for PRESET INFO response.");
			}
			// More than one non-axis record is rejected, even when a later one is valid.
			if (infoData != null) {
				throw new IllegalArgumentException(
						"Multiple Preset INFO records when received when parsing response to PRESET INFO command.");
			}
			this.infoData = presetData;
		}
				
		// Reached only when no exception was thrown, so super never sees a rejected record.
		return super.infoRecordReceived(infoRecord);
	}

}
