/*
 * Models an EVT record, whose payload is nothing but an event name. Parsing and rendering both
 * pass that name through unchanged between the payload and the field.
 */
package com.tallarix.camera.generic.furio.protocol.record;

public class EventRecord extends Record {

	protected static final String recordName = "EVT";
	
	@Override
	protected String getRecordName() {
		return recordName;
	}

	private String eventName;
	
	/**
	 * Creates an Event Record
	 * @param context Command label, associating this event record with a different command record (sequence number or "*")
	 * @param eventName Name of the event 
	 */
	public EventRecord(String context, String eventName) {
		super(context);
		this.eventName = eventName;
	}
	
	/**
	 * Retrieves event name
	 * @return Name of the event
	 */
	public String getEventName() {
		return eventName;
	}

	@Override
	protected StringBuilder appendWireRepresentationBody(StringBuilder sb) {
		sb.append(eventName);
		
		return sb;
	}

	/**
	 * Unlike ErrorRecord, the name keeps its case here, so "presetcut" does not equal the
	 * upper-case constants. Only the record type and the context were upper-cased, by
	 * Record.parseFromWire.
	 */
	protected static Record parseFromWire(String context, String payload) {
		// Event payload is just a simple string that represents the event name. Therefore we just have to return the remainder of our message.
		return new EventRecord(context, payload);
	}
}
