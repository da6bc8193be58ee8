/*
 * Represents text that could not be parsed as a record, keeping the raw text and the reason.
 * Record.parseFromWire fills in the raw text afterwards when a sub-parser left it null.
 */
package com.tallarix.camera.generic.furio.protocol.record;

public class InvalidRecord extends Record {

	private final static String recordName = "INVALID";
	
	@Override
	protected String getRecordName() {
		return recordName;
	}



	@Override
	protected StringBuilder appendWireRepresentationBody(StringBuilder sb) {
		// This record should never be sent to the device
		return sb;
	}
	
	private String commandText;
	private String errorMessage;
	
	/**
	 * Returns the exact string parsed from the wire as an invalid record.
	 * @return Exact string parsed as an Invalid command string
	 */
	public String getCommandText() {
		return commandText;
	}

	/**
	 * Set the raw message that was parsed
	 * @param commandText Command text to set
	 */
	public void setCommandText(String commandText) {
		// Called by Record.parseFromWire to attach the input text to records that were created
		// without it.
		this.commandText = commandText;
	}

	/**
	 * Message describing the nature of the problem
	 * @return The error message set for this InvalidRecord instance
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public InvalidRecord(String commandText, String errorMessage) {
		// Invalid record never intended to be sent to the device, so always call super with null context
		super(null);
		
		this.commandText = commandText;
		this.errorMessage = errorMessage;
	}
}
