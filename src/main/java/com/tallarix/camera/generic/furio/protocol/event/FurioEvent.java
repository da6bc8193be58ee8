/*
 * Models a protocol event as an event record, zero or more info records and a closing ok record,
 * and appendWireRepresentation writes them in that order. An event is built locally from a session
 * id, or it is started from a received EventRecord, filled with info records, and marked complete
 * by addOkRecord. The typed lookups search the info records in insertion order.
 */
package com.tallarix.camera.generic.furio.protocol.event;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.furio.protocol.record.EventRecord;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;
import com.tallarix.camera.generic.furio.protocol.record.OkRecord;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FurioEvent{
	
	/**
	 * Holds the decimal text of the session id (session 12 gives "12"), or null when there is no
	 * session.
	 */
	private String context;
	private String eventType;
	private String okContext;
	/**
	 * Starts equal to the event type in the session constructor and changes only through
	 * setSubtype.
	 */
	private String subType;
	private List<InfoRecord> infoRecords = new LinkedList<InfoRecord>();
	
	private boolean isComplete;
	
	public FurioEvent(ISessionId session, String evType, String okContext){
		if (session == null)
			this.context = null;
		else
			this.context = Integer.toString(session.intValue());
		this.eventType = evType;
		this.subType = evType;
		this.okContext = okContext;
	}
	
	public FurioEvent(EventRecord rec){
		// Copies only the type and the context, so the ok context and the subtype stay null until
		// addOkRecord or setSubtype sets them.
		eventType = rec.getEventName();
		context = rec.getContext();
	}
	
	public StringBuilder appendWireRepresentation(StringBuilder sb){
		getEventRecord().appendWireRepresentation(sb);
		Iterator<InfoRecord> iter = infoRecords.iterator();
		while (iter.hasNext()){
			iter.next().appendWireRepresentation(sb);
		}
		
		getOkRecord().appendWireRepresentation(sb);
		return sb;
	}
	
	/**
	 * Builds a new record on every call, using the ok context and the event type as its action.
	 */
	public OkRecord getOkRecord(){
		return new OkRecord(okContext, eventType);
	}
	
	public boolean addOkRecord(OkRecord okRecord){
		// Only an ok record whose action equals this event's type completes the event and supplies
		// its context; any other record changes nothing, and the result tells whether the event is
		// complete.
		if (okRecord.getAction().equals(eventType)){
			okContext = okRecord.getContext();
			isComplete = true;
		}
		return isComplete;
	}
	
	public EventRecord getEventRecord(){
		return new EventRecord(getContext(), eventType);
	}
	
	/**
	 * Returns the live list, so changes made by a caller alter what gets serialized.
	 */
	public List<InfoRecord> getInfoRecords() {
		return infoRecords;
	}
	
	/**
	 * Tags the new record with this event's own context; the next overload lets a caller supply a
	 * different one.
	 */
	public void addInfoRecord(Map<String,String> args){
		infoRecords.add(new InfoRecord(getContext(), args));
	}
	
	public void addInfoRecord(String context, Map<String,String> args){
		infoRecords.add(new InfoRecord(context, args));
	}
	
	public void addInfoRecord(InfoRecord infoRec){
		infoRecords.add(infoRec);
	}

	public String getContext() {
		return context;
	}
	
	public String getType(){
		return eventType;
	}
	
	public String getOkContext(){
		return okContext;
	}
	
	public boolean isComplete(){
		return isComplete;
	}
	
	public void setSubtype(String subtype){
		this.subType = subtype;
	}
	
	public String getSubtype(){
		return subType;
	}
	
	public String getStringFromInfoRecords(String key){
		String strVal = null;
		if (infoRecords == null || infoRecords.isEmpty()){
			;
		} else {
			Iterator<InfoRecord> iterator = infoRecords.iterator();
			
			while(iterator.hasNext()){
				InfoRecord ir = iterator.next();
				// The first record that holds the key wins even if later records hold it too, and
				// the result is null when no record has it.
				if (ir.hasValue(key)){
					strVal = ir.getStringValue(key);
					break;
				}
			}
		}
		return strVal;
	}
	
	public Integer getIntegerFromInfoRecords(String key){
		Integer intVal = null;
		if (infoRecords == null || infoRecords.isEmpty()){
			;
		} else {
			Iterator<InfoRecord> iterator = infoRecords.iterator();
			
			while(iterator.hasNext()){
				InfoRecord ir = iterator.next();
				// Uses the same first-match search, converting the value through getIntValue.
				if (ir.hasValue(key)){
					intVal = ir.getIntValue(key);
					break;
				}
			}
		}
		return intVal;
	}
	
	public Float getFloatFromInfoRecords(String key){
		Float floatVal = null;
		if (infoRecords == null || infoRecords.isEmpty()){
			;
		} else {
			Iterator<InfoRecord> iterator = infoRecords.iterator();
			
			while(iterator.hasNext()){
				InfoRecord ir = iterator.next();
				if (ir.hasValue(key)){
					floatVal = ir.getFloatValue(key);
					break;
				}
			}
		}
		return floatVal;
	}
}
