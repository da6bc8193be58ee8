/*
 * Defines the frame shared by every protocol record, NAME{context:payload} closed by a brace and
 * CRLF, and the entry point that turns received text into a subclass. Subclasses supply the record
 * name and the payload text, and appendWireRepresentation wraps them in the frame. parseFromWire
 * reverses this: it picks the subclass by record name and hands the payload to that subclass's
 * static parser. Failures become an InvalidRecord instead of an exception.
 */
package com.tallarix.camera.generic.furio.protocol.record;

public abstract class Record {

	public static final String CONTEXT_NONE = "*";

	public static final String RECORD_OPEN = "{";
	public static final String RECORD_CLOSE = "}";
	/**
	 * Rendering closes the brace and ends the line in one step.
	 */
	public static final String RECORD_END = RECORD_CLOSE + "\r\n";
	public static final String RECORD_SPLIT = ":";
	public static final String RECORD_EQUALS = "=";
	public static final String RECORD_SEP = ",";

	/**
	 * These are escaped forms for String.split, which takes a regular expression; unescaped, the
	 * brace would be read as a quantifier.
	 */
	public static final String RECORD_OPEN_REGEX = "\\{";
	public static final String RECORD_CLOSE_REGEX = "\\}";
	public static final String RECORD_SPLIT_REGEX = "\\:";
	public static final String RECORD_EQUALS_REGEX = "\\=";
	public static final String RECORD_SEP_REGEX = "\\,";

	
	/**
	 * Retrieves the record name (EVT, INFO, OK, etc.)
	 * @return Name of the record
	 */
	protected abstract String getRecordName();

	/**
	 * Appends the body of the record to the passed string builder
	 * @param sb String builder
	 * @return String builder reference
	 */
	protected abstract StringBuilder appendWireRepresentationBody(StringBuilder sb);

	/**
	 * Null means there is no command context, and it is written as "*". Parsing maps "*" back to
	 * null, so the two forms round-trip.
	 */
	private String context;
	
	/**
	 * Instantiates a record.
	 * This class is abstract, so instances should be derived from the following classes
	 *     EventRecord
	 *     InfoRecord
	 *     OkRecord
	 *     ErrorRecord
	 *     InvalidRecord
	 * @param context Command label, associating this record with a given command record (sequence number or "*")
	 */
	public Record(String context) {
		this.context = context;
	}

	/**
	 * Renders the record in a string builder
	 * @param sb String builder.
	 *                Any string builder may be passed, this method will append the furio wire representation to the provided
	 *                string builder and then return the final appended result. 
	 * @return Final string builder reference
	 */
	public StringBuilder appendWireRepresentation(StringBuilder sb) {
		// For example, context 12 and event PRESETCUT render as EVT{12:PRESETCUT} followed by
		// CRLF.
		sb.append(getRecordName());
		sb.append(RECORD_OPEN);
		if (context == null) {
			sb.append(CONTEXT_NONE);
		} else {
			sb.append(context);
		}
		sb.append(RECORD_SPLIT);
		appendWireRepresentationBody(sb);
		sb.append(RECORD_END);
		
		return sb;
	}
	

	/**
	 * Retrieves the context of the current record. 
	 * Null is returned if associated with no command.
	 * @return Context string
	 */
	public String getContext() {
		return context;
	}
	
	/**
	 * Parses a record command from the Furio wire format in code
	 * @param commandString Raw Furio command from which we want to create a record.
	 * @return Record instance that represents the command; InvalidRecord if unable to parse the command.
	 */
	public static Record parseFromWire(String commandString) {
		Record record;
		if (commandString == null) {
			record = new InvalidRecord(commandString, "Record parser passed null message");
		} else {
			try {
				String message = commandString.trim();

				if (!message.isEmpty()) {
					// Separate the record and its payload from the message label. Format is [RECORDNAME]
					String commandParts[] = message.split(RECORD_OPEN_REGEX, 2);
					String recordType = commandParts[0].toUpperCase();

					// Extract the reply from the record. Format is [LABEL]:[REPLY]
					String reply = commandParts[1].split(RECORD_CLOSE_REGEX)[0]; // Extract the record from the message.

					// Separate the label from the reply within this record(if any)
					String replyParts[] = reply.split(RECORD_SPLIT_REGEX, 2);
					// The context is upper-cased, and "*" becomes null to match the constructor
					// convention. A missing colon leaves replyParts with one element, so the read
					// of the payload throws.
					String context = replyParts[0].toUpperCase();
					if (context.equals(CONTEXT_NONE)) {
						context = null;
					}
					String payload = replyParts[1];

					// The record type was upper-cased, so "evt" matches; the payload keeps its
					// case unless the sub-parser changes it.
					switch(recordType) {
					case InfoRecord.recordName: record = InfoRecord.parseFromWire(context, payload); break;
					case EventRecord.recordName:record = EventRecord.parseFromWire(context, payload); break;
					case OkRecord.recordName:   record = OkRecord.parseFromWire(context, payload); break;
					case ErrorRecord.recordName:record = ErrorRecord.parseFromWire(context, payload); break;
					default: record = new InvalidRecord(commandString, "Unrecognized record type " + recordType);
					}
				} else {
					record = new InvalidRecord(commandString, "Empty message.");
				}
			} catch (NullPointerException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
				record = new InvalidRecord(commandString, "Record parser failed with exception " + e);
			}
		}
		
		// Sub-parsers build InvalidRecord with null text, so the raw input is attached here. For
		// null input the text stays null.
		if ((record instanceof InvalidRecord) && ((InvalidRecord) record).getCommandText() == null) {
			((InvalidRecord) record).setCommandText(commandString);
		}

		return record;
	}

}
