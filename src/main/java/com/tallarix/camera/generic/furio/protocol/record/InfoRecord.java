/*
 * Carries an INFO reply: a set of named parameter values, all kept as strings. parseFromWire
 * splits the payload into upper-cased labels and unescaped values and passes them to the
 * constructor, which freezes a copy. The typed getters then convert values on demand, returning 0,
 * false or "" for absent keys and throwing NumberFormatException for text they cannot convert.
 * appendWireRepresentationBody writes the parameters back as comma-separated label=value pairs
 * inside Record's frame.
 */
package com.tallarix.camera.generic.furio.protocol.record;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InfoRecord extends Record {

	protected static final String recordName = "INFO";
	
	@Override
	protected String getRecordName() {
		return recordName;
	}

	/**
	 * The constructor replaces this with an unmodifiable copy, so the map from getArguments throws
	 * UnsupportedOperationException on any change, and later changes to the caller's map do not
	 * show here.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();
	
	/**
	 * The typed getters return these fallbacks only when the key is absent. A key that is present
	 * with an empty value is not treated as absent.
	 */
	private static final String DEFAULT_STRING_VAL = "";
	private static final float DEFAULT_FLOAT_VAL = 0;
	private static final boolean DEFAULT_BOOLEAN_VAL = false;
	private static final int DEFAULT_INT_VAL = 0;
	
	/**
	 * Creates an Info response record
	 * @param context Command label, associating this info response record with a given command record (sequence number or "*")
	 * @param argsList Map of parameters returned by the camera. Values returned are stored as String objects and mapped by key
	 */
	public InfoRecord(String context, Map<String, String> argsList) {
		super(context);
		// Make an immutable shallow copy of the incoming args list
		parameters = Collections.unmodifiableMap(new HashMap<String, String>(argsList));
	}
	
	/**
	 * Get the raw Map of returned parameters
	 * @return Underlying map of parameters. Keys and values returned are stored as String objects. Use utility functions provided by this module to convert them to proper data types.
	 */
	public Map<String, String> getArguments() {
		return parameters;

	}
	
	/**
	 * Retrieves a value based on the value's name. Values are retrieved as Strings; use utility functions provided in this module to convert to the value's native type.
	 * @param key Response value's ID
	 * @return Value that has been retrieved. Returns null if the parameter does not exist.
	 */
	public String getValue(String key) {
		// Returns null for a missing key but the empty string for a bare label. Keys from
		// parseFromWire are upper-case, so looking up "pan" misses when "PAN" is stored.
		return parameters.get(key);
	}
	
	/**
	 * Checks if the parameter with the provided key exists
	 * @param key the parameter key
	 * @return whether or not a parameter exists for the given key
	 */
	public boolean hasValue(String key) {
		return parameters.containsKey(key);
	}
	
	/**
	 * Parses a String value from a reply value
	 * @param key Response value's ID
	 * @return Parsed value represented in String; the empty string is returned if no argument exists with the given key
	 */
	public String getStringValue(String key) {
		String argString = getValue(key);
		
		if (argString == null) {
			return DEFAULT_STRING_VAL;
		} else {
			return argString;
		}
	}

	/**
	 * Parses an integer value from a reply value
	 * @param key Response value's ID
	 * @return Parsed value represented as an Integer; 0 is returned if no argument exists with the given key
	 * @throws NumberFormatException Exception on parsing the int
	 */
	public Integer getIntValue(String key) throws NumberFormatException {
		// A missing key gives 0, but the empty value of a bare label reaches Integer.parseInt and
		// throws NumberFormatException. For example, "12" gives 12 and "1.5" throws.
		String argString = getValue(key);
		
		if (argString == null) {
			return DEFAULT_INT_VAL;
		} else {
			return Integer.parseInt(argString);
		}
	}
	
	/**
	 * Parses a float value from a reply value
	 * @param key Response value's ID
	 * @return Parsed value represented as a Float; 0 is returned if no argument exists with the given key
	 * @throws NumberFormatException Exception on parsing the float
	 */
	public Float getFloatValue(String key) throws NumberFormatException {
		// Follows the same rules as getIntValue: a missing key gives 0.0, "" throws, and "1.5"
		// gives 1.5.
		String argString = getValue(key);
		
		if (argString == null) {
			return DEFAULT_FLOAT_VAL;
		} else {
			return Float.parseFloat(argString);
		}
	}

	/**
	 * Parses a boolean value from a reply value
	 * @param key Response value's ID
	 * @return Parsed value represented as a boolean; <code>false</code> is returned if no argument exists with the given key
	 * @throws NumberFormatException Exception on parsing the boolean
	 */
	public Boolean getBooleanValue(String key) throws NumberFormatException {
		String argString = getValue(key);
		
		if (argString == null) {
			return DEFAULT_BOOLEAN_VAL;
		} else {
			// A null result means the shared parser did not recognise the text, and it is reported
			// as NumberFormatException to match the numeric getters.
			Boolean retVal = FurioParsingTools.parseBooleanFromString(argString);
			if (retVal == null) {
				throw new NumberFormatException("Unable to parse " + argString + " as a boolean.");
			} else {
				return retVal;
			}
		}
	}
	
	@Override
	protected StringBuilder appendWireRepresentationBody(StringBuilder sb) {
		// Output order follows HashMap iteration, not insertion or wire order. For example,
		// {PAN=1.5, TILT=""} may render as PAN=1.5,TILT or as TILT,PAN=1.5.
		boolean firstArg = true;
		for (Map.Entry<String,String> arg : parameters.entrySet()){
			String key = arg.getKey();
			// Entries with a null or empty key are skipped before the separator is written, so
			// they leave no stray comma.
			if (key == null || key.isEmpty()) {
				continue;
			}
			if (firstArg) {
				firstArg = false;
			} else {
				sb.append(RECORD_SEP);
			}
			String value = arg.getValue();
			// An entry without a value is written as the bare key, which parseFromWire reads back
			// as that key with the empty string. Values are written as stored, without escaping.
			if (value == null || value.isEmpty()) {
				sb.append(key);
			} else {
				sb.append(key).append(RECORD_EQUALS).append(value);
			}
		}
		
		return sb;
	}

	protected static Record parseFromWire(String context, String payload) {
		// Split payload into separate parameters. Parameters are separated by ,; labels and values by =
		// Labels and values are trimmed; labels are upper-cased and values unescaped
		String infoParts[] = payload.split(RECORD_SEP_REGEX);
		Map<String, String> args = new HashMap<String, String>();
		
		// For each of the parts of the info record, store label value pair
		for (String part : infoParts) {
			// With no limit, a part such as "A=1=2" splits into three pieces and falls to the else
			// branch, which keeps A with an empty value. "A=" yields one piece, because
			// String.split drops trailing empty strings.
			String tuple[] = part.split(RECORD_EQUALS_REGEX);
			if (tuple.length == 2) {
				String argName = tuple[0].trim().toUpperCase();
				String argVal = FurioParsingTools.Unescape(tuple[1].trim());
				// Duplicate labels overwrite earlier ones: "A=1,a=2" ends with A mapped to 2.
				args.put(argName, argVal);
			} else {
				String argName = tuple[0].trim().toUpperCase();
				args.put(argName, "");
			}
		}
		
		// The map is empty only when the split produced no parts at all, as with the payload ",",
		// since String.split drops trailing empty strings. An empty payload still yields one empty
		// label.
		if (!args.isEmpty()) {
			return new InfoRecord(context, args);
		} else {
			return new InvalidRecord(null, "InfoRecord payload <" + payload + "> contains no args");
		}
	}
}
