/*
 * Models an ERR record, which reports a failed action by name together with an error code.
 * Record.parseFromWire hands this class the context and payload, and parseFromWire here splits the
 * payload at the first equals sign. appendWireRepresentationBody writes the pair back so that
 * Record can frame it.
 */
package com.tallarix.camera.generic.furio.protocol.record;

public class ErrorRecord extends Record {
	
	protected static final String recordName = "ERR";

	@Override
	protected String getRecordName() {
		return recordName;
	}

	private String eventName;
	private String errorCode;
	
	/**
	 * Creates an Error record
	 * @param context Command label, associating this error record with a given command record (sequence number or "*")
	 * @param eventName Name of the action that failed
	 * @param errorCode Error code
	 */
	public ErrorRecord(String context, String eventName, String errorCode) {
		super(context);
		this.eventName = eventName;
		this.errorCode = errorCode;
	}
	
	/**
	 * @return Name of the event that describes the action that failed
	 */
	public String getAction() {
		return eventName;
	}
	
	/**
	 * @return Error code 
	 */
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	protected StringBuilder appendWireRepresentationBody(StringBuilder sb) {		
		// A record parsed without an action name holds the empty string, so it is written back as
		// the bare code with no equals sign.
		if (eventName != null && eventName.length() > 0) {
			sb.append(eventName);
			sb.append(RECORD_EQUALS);
		}
		sb.append(errorCode);
		
		return sb;
	}
	
	protected static Record parseFromWire(String context, String payload) {
		// The limit of 2 keeps any further equals signs in the code: "GOTO=busy=1" yields action
		// GOTO and code BUSY=1 once both are upper-cased.
		String errorParts[] = payload.split(RECORD_EQUALS_REGEX, 2);
		
		if (errorParts.length == 2) {
			return new ErrorRecord(context, 
					errorParts[0].toUpperCase(),
					errorParts[1].toUpperCase());
		} else if (errorParts.length == 1) {
			return new ErrorRecord(context, "", errorParts[0].toUpperCase());
		} else {
			return new InvalidRecord(null, "Unable to parse Error Record payload " + payload);
		}
	}
}
