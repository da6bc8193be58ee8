package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.record.OkRecord;

/**
 * <p>FURIO "PRESET ADD" command.<p>
 * 
 * <p>Wire representation:
 * 
 *  <pre>{@code
 *%PRESET ADD <caption> [<catId>]\r\n
 *!OK <key>
 *}</pre>
 *  
 *  <p>The {@code key} returned on the !OK represents the ID of the newly created 
 *  Preset.
 */
public class PresetAddCommand extends FurioCommand {

	/**
	 * This command's name
	 */
	public static final String CMD_NAME = "PRESET ADD";
	
	/**
	 * CMD_NAME compressed (without spaces).
	 */
	public static final String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	
	// Indices of command arguments contained in the command's {@code String[]} data
	// NOTE:  NOT simply the arg's position in the command string
	private static final int CAPTION_INDEX = 0;
	/**
	 * The category sits at index 1 only because the caption is at index 0; the caption is expected
	 * to arrive as a single argument.
	 */
	private static final int CATEGORY_INDEX = 1;
	
	// Arguments of the command
	private final String caption;
	/**
	 * -1 means "not specified", and in that case getCategoryId() returns null and the category is
	 * left off the wire.
	 */
	private final int categoryId;
	
	// ID of newly added Preset
	private int presetId = -1;
	
	/**
	 * No check is made on catId here; passing -1 leaves the category off the wire, and any other
	 * value is sent as given.
	 */
	public PresetAddCommand(String caption, int catId) {
		super (null, null);
		
		// Caption is stored unescaped; it is escaped when the wire representation is built
		this.caption = caption;
		
		// NOTE can't make any validity determination with just the ID of the camera we're calling....
		// Validity has to be checked against actual categories at the point they're known
		categoryId = catId;
	}

	public PresetAddCommand(FurioSession session, String[] rawArgs) {
		super(session, rawArgs);
		
		// Save the caption
		// Note: Caption will be the first argument, if present
		String cap = null;
		// A missing caption records an error but parsing goes on, so caption stays null and the
		// category is still read.
		if (rawArgs.length > CAPTION_INDEX) {
			
			// All arguments must be unescaped before further preparation/handling/parsing
			cap = FurioParsingTools.Unescape(rawArgs[CAPTION_INDEX]);
			
		} else {
			setErrorCode(FurioPresetErrorCodes.ERR_PRESET_NOCAPTIONARG);
		}
		caption = cap;
	
		// CatId is optional...
		int id = -1;  // Indicates "not specified"
		// The category is stored even when it fails isValidCatId, so a bad value can still come
		// back from getCategoryId() with the error code set.
		if (rawArgs.length > CATEGORY_INDEX) {
			id = FurioParsingTools.catIdFromWire(rawArgs[CATEGORY_INDEX]);
			if (!FurioParsingTools.isValidCatId(id)) {
				setErrorCode(FurioPresetErrorCodes.ERR_PRESET_BADCATEGORYARG);
			}
		}
		categoryId = id;
	}
	
	/**
	 * If command was created with a caption and category Id, returns the unescaped caption
	 * of the Preset to be added.  If command was created with command line String arguments,
	 * returns the unescaped caption provided in the command string.
	 * 
	 * @return null if no caption argument was provided
	 */
	public String getCaption() {
		return caption;
	}
	
	/**
	 * Returns category to which Preset will be added, as {@code Integer}, or {@code null}
	 * if not specified (command will be sent without the optional parameter in this case).
	 * 
	 * @return null if category is not specified (stored as -1).
	 */
	public Integer getCategoryId() {
		Integer val = categoryId;
		if (categoryId == -1) {
			// User should NOT specify category in command being generated
			val = null;
		}
		return val;
	}
	
	@Override
	protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
		// The caption is escaped only here, on output; the field itself always holds the unescaped
		// text.
		sb.append(" ").append(FurioParsingTools.Escape(caption));
		Integer cId = getCategoryId();
		if (cId != null) {
			// Only add category if it's not null, indicating user specified a category to contain the new Preset
			sb.append(" ").append(Integer.toString(cId));
		}
		return sb;
	}
	
	/**
	 * Returns ID of Preset added by this call, or -1 if no {@code !OK} {@link OkRecord}
	 * has been received (because command is not yet executed).
	 *  
	 * @return newly added Preset ID
	 */
	public int getPresetId() {
		return presetId;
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
	

	/*****************
	 * RecordReceiver Overrides
	 ******************/
	
	@Override
	public boolean okRecordReceived(OkRecord okRecord) throws IllegalArgumentException {
		// First, call super to parse common attributes!
		super.okRecordReceived(okRecord);
		// THEN, parse the OK's details to extract the newly added presets Id.
		presetId = FurioParsingTools.presetIdFromWire(getContext());
		// presetId is read from the context that super.okRecordReceived() sets, so the super call
		// has to come first.
		return true;
	}	

}
