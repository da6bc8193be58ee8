/*
 * Models an OK record, which confirms that a named action succeeded. The payload is the action
 * name, copied unchanged in both directions, while Record supplies the framing and the context.
 */
package com.tallarix.camera.generic.furio.protocol.record;

public class OkRecord extends Record {
	
	protected static final String recordName = "OK";
	
	@Override
	protected String getRecordName() {
		return recordName;
	}

	private String eventName;

	/**
	 * Creates an OK record
	 * @param context Command label, associating this ok record with a given command record (sequence number or "*")
	 * @param eventName Name of the action that succeeded
	 */
	public OkRecord(String context, String eventName) {
		super(context);
		this.eventName = eventName;
	}

	/**
	 * @return Name of the event that describes the action that succeeded
	 */
	public String getAction() {
		return eventName;
	}

	@Override
	protected StringBuilder appendWireRepresentationBody(StringBuilder sb) {
		sb.append(eventName);

		return sb;
	}

	/**
	 * The name keeps its original case and inner whitespace, since only the whole message was
	 * trimmed before this point.
	 */
	protected static Record parseFromWire(String context, String payload) {
		// OK payload is just a simple string that represents the action name. Therefore we just have to return the remainder of our message.
		return new OkRecord(context, payload);
	}
}
