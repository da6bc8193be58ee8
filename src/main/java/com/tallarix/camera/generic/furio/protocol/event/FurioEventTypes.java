package com.tallarix.camera.generic.furio.protocol.event;

/* 
 * Lists the Furio standard event types and codes
 */
public class FurioEventTypes {
	public static final String EVT_NOP ="NOP";
	public static final String EVT_WARNING = "WARNING";
	public static final String EVT_ERROR = "ERROR";

	/**
	 * Code reported when a motion is aborted.
	 */
	public static final String EVTCODE_MOTION_ABORTED="WARN400";
}
